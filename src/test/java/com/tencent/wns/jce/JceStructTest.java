/*
 * Round-trips each listed JCE struct. fill() builds an instance by reflection, setting every
 * public instance field through value(), which hands out values numbered from the counter next.
 * writeTo and readFrom then copy the instance into a fresh one, which must equal the original by
 * equals(). A second test reads STMsg from an empty buffer and expects a JceDecodeException.
 */
package com.tencent.wns.jce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.qq.taf.jce.JceDecodeException;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.wns.jce.PUSHAPI.STMsg;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JceStructTest {

    private static final String[] STRUCTS = {
        "com.tencent.wns.jce.PUSHAPI.STMsg", "com.tencent.wns.jce.PUSHAPI.STStatus",
        "com.tencent.wns.jce.PUSHAPI.StatusInfo", "com.tencent.wns.jce.PUSHAPI.WINMsg",
        "com.tencent.wns.jce.PUSHAPI.WINPush", "com.tencent.wns.jce.PUSHAPI.stSwitch",
        "com.tencent.wns.jce.QMF_LOG.LogInfo", "com.tencent.wns.jce.QMF_LOG.WnsCmdLogControlReq",
        "com.tencent.wns.jce.QMF_LOG.WnsCmdLogControlRsp", "com.tencent.wns.jce.QMF_LOG.WnsCmdLogUploadReq",
        "FileUpload.QpaiQuanInfo", "FileUpload.SpeedReqPacket", "FileUpload.RespSpeedPacket",
    };

    /**
     * The counter keeps growing across all structs and their nested fields, so no two fields get
     * the same number and a swapped or dropped field breaks equality. JUnit makes a new test
     * instance for each test method, so it starts at 1 in each test.
     */
    private int next = 1;

    @Test
    public void everyStructSurvivesWriteAndRead() throws Exception {
        for (String name : STRUCTS) {
            JceStruct sent = (JceStruct) fill(Class.forName(name));
            JceOutputStream os = new JceOutputStream();
            sent.writeTo(os);
            // A fresh instance from the no-argument constructor, so any field that readFrom fails
            // to set keeps its default and breaks the equality check.
            JceStruct read = sent.getClass().newInstance();
            read.readFrom(new JceInputStream(os.toByteArray()));
            assertNotSame(sent, read);
            assertEquals(name, sent, read);
        }
    }

    @Test(expected = JceDecodeException.class)
    public void aMissingRequiredFieldIsRefused() {
        new STMsg().readFrom(new JceInputStream(new byte[0]));
    }

    private Object fill(Class<?> type) throws Exception {
        Object struct = type.newInstance();
        for (Field f : type.getDeclaredFields()) {
            // Only public instance fields are filled. Static constants and non-public fields keep
            // whatever the constructor gave them.
            if (Modifier.isStatic(f.getModifiers()) || !Modifier.isPublic(f.getModifiers())) {
                continue;
            }
            f.set(struct, value(f.getType(), f.getGenericType()));
        }
        return struct;
    }

    private Object value(Class<?> type, Type generic) throws Exception {
        // Every call takes a number, even for a boolean or a nested struct, so numbers keep rising
        // through nested fields. For example, a first field handed 1 gets 100001 if it is an int,
        // 1000000000001 if it is a long, or "text1" if it is a String.
        int n = next++;
        if (type == long.class) {
            return 1000000000000L + n;
        } else if (type == int.class) {
            return 100000 + n;
        } else if (type == short.class) {
            return (short) (1000 + n);
        } else if (type == byte.class) {
            // The short and byte casts wrap once n leaves their range; for a byte, n = 128 becomes
            // -128.
            return (byte) n;
        } else if (type == boolean.class) {
            return true;
        } else if (type == String.class) {
            return "text" + n;
        } else if (type == byte[].class) {
            // Only the first byte varies between calls, which is enough for two array fields to
            // differ.
            return new byte[] {(byte) n, 2, 3};
        } else if (JceStruct.class.isAssignableFrom(type)) {
            return fill(type);
        }
        // Anything else must be a generic List or Map. A float, a double or a raw type fails here
        // with ClassCastException. The final throw is reached only by a generic type that is
        // neither a List nor a Map. Element types must be plain classes, because args[0] and
        // args[1] are cast to Class.
        Type[] args = ((ParameterizedType) generic).getActualTypeArguments();
        if (List.class.isAssignableFrom(type)) {
            ArrayList<Object> list = new ArrayList<Object>();
            // One element is enough to carry a numbered value through the list's encoding.
            list.add(value((Class<?>) args[0], args[0]));
            return list;
        } else if (Map.class.isAssignableFrom(type)) {
            HashMap<Object, Object> map = new HashMap<Object, Object>();
            map.put(value((Class<?>) args[0], args[0]), value((Class<?>) args[1], args[1]));
            return map;
        }
        throw new IllegalArgumentException("no value for " + type);
    }
}
