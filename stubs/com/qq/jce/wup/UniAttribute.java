/*
 * Stand-in for the JCE serialization library (com.qq.jce.wup): a map of named values packed into
 * one JCE buffer. Each value is kept as a small buffer holding its class name at tag 0 and the
 * value at tag 1, so get() can rebuild it without a template.
 */
package com.qq.jce.wup;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public class UniAttribute {

    private HashMap<String, byte[]> values = new HashMap<String, byte[]>();
    private String encoding = "UTF-8";

    public void setEncodeName(String encoding) {
        this.encoding = encoding;
    }

    public <T> void put(String name, T value) {
        JceOutputStream os = new JceOutputStream();
        os.setServerEncoding(encoding);
        os.write(value.getClass().getName(), 0);
        os.write(value, 1);
        values.put(name, os.toByteArray());
    }

    public Object get(String name) {
        byte[] data = values.get(name);
        if (data == null) {
            return null;
        }
        JceInputStream is = new JceInputStream(data);
        is.setServerEncoding(encoding);
        try {
            Class<?> type = Class.forName(is.readString(0, true));
            Object template = JceStruct.class.isAssignableFrom(type) ? type.newInstance() : sample(type);
            return is.read(template, 1, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot rebuild " + name, e);
        }
    }

    private static Object sample(Class<?> type) {
        if (type == String.class) {
            return "";
        } else if (type == byte[].class) {
            return new byte[0];
        } else if (type == Boolean.class) {
            return Boolean.FALSE;
        } else if (type == Byte.class) {
            return (byte) 0;
        } else if (type == Short.class) {
            return (short) 0;
        } else if (type == Integer.class) {
            return 0;
        } else if (type == Long.class) {
            return 0L;
        }
        throw new IllegalArgumentException("unsupported value type " + type);
    }

    public boolean containsKey(String name) {
        return values.containsKey(name);
    }

    public boolean isEmpty() {
        return values.isEmpty();
    }

    public byte[] encode() {
        JceOutputStream os = new JceOutputStream();
        os.setServerEncoding(encoding);
        os.write(values, 0);
        return os.toByteArray();
    }

    @SuppressWarnings("unchecked")
    public void decode(byte[] data) {
        HashMap<String, byte[]> template = new HashMap<String, byte[]>();
        template.put("", new byte[0]);
        JceInputStream is = new JceInputStream(data);
        is.setServerEncoding(encoding);
        Map<String, byte[]> read = (Map<String, byte[]>) is.read((Object) template, 0, false);
        values = read == null ? new HashMap<String, byte[]>() : new HashMap<String, byte[]>(read);
    }
}
