/*
 * Stand-in for the JCE serialization library (com.qq.taf.jce): the reader. One stream reads one
 * struct level: its fields are indexed by tag on the first read, so they may be read in any order.
 * A required tag that is absent throws JceDecodeException; an absent optional one gives the
 * default passed in for numbers, null otherwise.
 */
package com.qq.taf.jce;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JceInputStream {

    private final ByteBuffer buf;
    /**
     * UTF-8 is this stub's default text encoding, whereas the real library's reader defaults to
     * GBK until setServerEncoding is called.
     */
    private String encoding = "UTF-8";
    private Map<Integer, Integer> fields;

    public JceInputStream(byte[] data) {
        buf = ByteBuffer.wrap(data == null ? new byte[0] : data);
    }

    public void setServerEncoding(String encoding) {
        this.encoding = encoding;
    }

    private void index() {
        if (fields != null) {
            return;
        }
        fields = new HashMap<Integer, Integer>();
        try {
            buf.position(0);
            while (buf.hasRemaining()) {
                int at = buf.position();
                byte type = buf.get();
                int tag = buf.get() & 0xff;
                fields.put(tag, at);
                skip(type);
            }
        } catch (BufferUnderflowException e) {
            throw new JceDecodeException("truncated buffer");
        } catch (IllegalArgumentException e) {
            throw new JceDecodeException("bad length");
        }
    }

    private void skip(byte type) {
        switch (type) {
            case JceType.BOOLEAN:
            case JceType.BYTE:
                buf.position(buf.position() + 1);
                break;
            case JceType.SHORT:
                buf.position(buf.position() + 2);
                break;
            case JceType.INT:
            case JceType.FLOAT:
                buf.position(buf.position() + 4);
                break;
            case JceType.LONG:
            case JceType.DOUBLE:
                buf.position(buf.position() + 8);
                break;
            case JceType.TEXT:
            case JceType.BYTES:
            case JceType.STRUCT: {
                int len = length();
                buf.position(buf.position() + len);
                break;
            }
            case JceType.LIST:
            case JceType.MAP: {
                int count = length() * (type == JceType.MAP ? 2 : 1);
                for (int i = 0; i < count; i++) {
                    byte inner = buf.get();
                    buf.get();
                    skip(inner);
                }
                break;
            }
            default:
                throw new JceDecodeException("unknown type " + type);
        }
    }

    private int length() {
        int len = buf.getInt();
        if (len < 0 || len > buf.remaining()) {
            throw new JceDecodeException("bad length " + len);
        }
        return len;
    }

    /** Moves to the payload of the field at this tag and returns its type, or 0 when it is absent. */
    private byte seek(int tag, boolean required) {
        index();
        Integer at = fields.get(tag);
        if (at == null) {
            if (required) {
                throw new JceDecodeException("required tag " + tag + " is missing");
            }
            return 0;
        }
        buf.position(at + 2);
        return buf.get(at);
    }

    private long integral(byte type, int tag) {
        switch (type) {
            case JceType.BOOLEAN:
            case JceType.BYTE:
                return buf.get();
            case JceType.SHORT:
                return buf.getShort();
            case JceType.INT:
                return buf.getInt();
            case JceType.LONG:
                return buf.getLong();
            default:
                throw new JceDecodeException("tag " + tag + " is not a number");
        }
    }

    private double real(byte type, int tag) {
        if (type == JceType.FLOAT) {
            return buf.getFloat();
        }
        if (type == JceType.DOUBLE) {
            return buf.getDouble();
        }
        return integral(type, tag);
    }

    private byte[] block(byte type, byte expected, int tag) {
        if (type != expected) {
            throw new JceDecodeException("tag " + tag + " has type " + (char) type);
        }
        byte[] data = new byte[length()];
        buf.get(data);
        return data;
    }

    public boolean read(boolean b, int tag, boolean required) {
        byte type = seek(tag, required);
        return type == 0 ? b : integral(type, tag) != 0;
    }

    public byte read(byte b, int tag, boolean required) {
        byte type = seek(tag, required);
        return type == 0 ? b : (byte) integral(type, tag);
    }

    public short read(short s, int tag, boolean required) {
        byte type = seek(tag, required);
        return type == 0 ? s : (short) integral(type, tag);
    }

    public int read(int i, int tag, boolean required) {
        byte type = seek(tag, required);
        return type == 0 ? i : (int) integral(type, tag);
    }

    public long read(long l, int tag, boolean required) {
        byte type = seek(tag, required);
        return type == 0 ? l : integral(type, tag);
    }

    public float read(float f, int tag, boolean required) {
        byte type = seek(tag, required);
        return type == 0 ? f : (float) real(type, tag);
    }

    public double read(double d, int tag, boolean required) {
        byte type = seek(tag, required);
        return type == 0 ? d : real(type, tag);
    }

    public String readString(int tag, boolean required) {
        byte type = seek(tag, required);
        return type == 0 ? null : new String(block(type, JceType.TEXT, tag), Charset.forName(encoding));
    }

    public byte[] read(byte[] template, int tag, boolean required) {
        byte type = seek(tag, required);
        return type == 0 ? null : block(type, JceType.BYTES, tag);
    }

    /** Reads a new struct of the template's class. */
    public JceStruct read(JceStruct template, int tag, boolean required) {
        byte type = seek(tag, required);
        return type == 0 ? null : struct(template, block(type, JceType.STRUCT, tag));
    }

    /**
     * Reads a value shaped like the template: a boxed number, a text, a byte array, a struct, a
     * list whose first element is the sample of its elements, or a map whose first entry is the
     * sample of its entries.
     */
    public Object read(Object template, int tag, boolean required) {
        byte type = seek(tag, required);
        // An absent optional tag gives null here for any template, a boxed number included,
        // whereas the real library returns the boxed zero when the template is a number.
        return type == 0 ? null : value(template, type, tag);
    }

    private Object value(Object template, byte type, int tag) {
        if (template instanceof Boolean) {
            return integral(type, tag) != 0;
        } else if (template instanceof Byte) {
            return (byte) integral(type, tag);
        } else if (template instanceof Short) {
            return (short) integral(type, tag);
        } else if (template instanceof Integer) {
            return (int) integral(type, tag);
        } else if (template instanceof Long) {
            return integral(type, tag);
        } else if (template instanceof Float) {
            return (float) real(type, tag);
        } else if (template instanceof Double) {
            return real(type, tag);
        } else if (template instanceof String) {
            return new String(block(type, JceType.TEXT, tag), Charset.forName(encoding));
        } else if (template instanceof byte[]) {
            return block(type, JceType.BYTES, tag);
        } else if (template instanceof JceStruct) {
            return struct((JceStruct) template, block(type, JceType.STRUCT, tag));
        } else if (template instanceof List) {
            return list((List<?>) template, type, tag);
        } else if (template instanceof Map) {
            return map((Map<?, ?>) template, type, tag);
        }
        throw new JceDecodeException("no template for tag " + tag);
    }

    private JceStruct struct(JceStruct template, byte[] data) {
        try {
            JceStruct s = template.getClass().newInstance();
            JceInputStream in = new JceInputStream(data);
            in.setServerEncoding(encoding);
            s.readFrom(in);
            return s;
        } catch (InstantiationException e) {
            throw new JceDecodeException(e.toString());
        } catch (IllegalAccessException e) {
            throw new JceDecodeException(e.toString());
        }
    }

    private Object element(Object sample) {
        byte type = buf.get();
        int tag = buf.get() & 0xff;
        return value(sample, type, tag);
    }

    private ArrayList<Object> list(List<?> template, byte type, int tag) {
        if (type != JceType.LIST || template.isEmpty()) {
            throw new JceDecodeException("tag " + tag + " is no list");
        }
        int count = length();
        ArrayList<Object> out = new ArrayList<Object>(count);
        for (int i = 0; i < count; i++) {
            out.add(element(template.get(0)));
        }
        return out;
    }

    private HashMap<Object, Object> map(Map<?, ?> template, byte type, int tag) {
        if (type != JceType.MAP || template.isEmpty()) {
            throw new JceDecodeException("tag " + tag + " is no map");
        }
        Map.Entry<?, ?> sample = template.entrySet().iterator().next();
        int count = length();
        HashMap<Object, Object> out = new HashMap<Object, Object>();
        for (int i = 0; i < count; i++) {
            Object k = element(sample.getKey());
            out.put(k, element(sample.getValue()));
        }
        return out;
    }
}
