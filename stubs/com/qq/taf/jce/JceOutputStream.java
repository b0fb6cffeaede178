/*
 * Stand-in for the JCE serialization library (com.qq.taf.jce): the writer. See JceType for the
 * layout.
 */
package com.qq.taf.jce;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Map;

public class JceOutputStream {

    private ByteBuffer buf = ByteBuffer.allocate(128);
    /**
     * UTF-8 is this stub's default text encoding, whereas the real library's writer defaults to
     * GBK until setServerEncoding is called.
     */
    private String encoding = "UTF-8";
    private OnIllegalArgumentException exceptionHandler;

    public JceOutputStream() {
    }

    public void setServerEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setExceptionHandler(OnIllegalArgumentException handler) {
        this.exceptionHandler = handler;
    }

    public byte[] toByteArray() {
        byte[] out = new byte[buf.position()];
        System.arraycopy(buf.array(), 0, out, 0, out.length);
        return out;
    }

    private void reserve(int len) {
        if (buf.remaining() >= len) {
            return;
        }
        int oldLen = buf.capacity();
        int newLen = (oldLen + len) * 2;
        try {
            ByteBuffer bigger = ByteBuffer.allocate(newLen);
            bigger.put(buf.array(), 0, buf.position());
            buf = bigger;
        } catch (IllegalArgumentException e) {
            if (exceptionHandler != null) {
                exceptionHandler.onException(e, buf, oldLen, newLen);
            }
            throw e;
        }
    }

    private void head(byte type, int tag) {
        if (tag < 0 || tag > 255) {
            throw new IllegalArgumentException("tag out of range: " + tag);
        }
        reserve(2);
        buf.put(type);
        buf.put((byte) tag);
    }

    private void block(byte[] data) {
        reserve(4 + data.length);
        buf.putInt(data.length);
        buf.put(data);
    }

    public void write(boolean b, int tag) {
        head(JceType.BOOLEAN, tag);
        buf.put((byte) (b ? 1 : 0));
    }

    public void write(byte b, int tag) {
        head(JceType.BYTE, tag);
        buf.put(b);
    }

    public void write(short s, int tag) {
        head(JceType.SHORT, tag);
        reserve(2);
        buf.putShort(s);
    }

    public void write(int i, int tag) {
        head(JceType.INT, tag);
        reserve(4);
        buf.putInt(i);
    }

    public void write(long l, int tag) {
        head(JceType.LONG, tag);
        reserve(8);
        buf.putLong(l);
    }

    public void write(float f, int tag) {
        head(JceType.FLOAT, tag);
        reserve(4);
        buf.putFloat(f);
    }

    public void write(double d, int tag) {
        head(JceType.DOUBLE, tag);
        reserve(8);
        buf.putDouble(d);
    }

    public void write(String s, int tag) {
        head(JceType.TEXT, tag);
        block((s == null ? "" : s).getBytes(Charset.forName(encoding)));
    }

    public void write(byte[] data, int tag) {
        head(JceType.BYTES, tag);
        block(data == null ? new byte[0] : data);
    }

    public void write(JceStruct struct, int tag) {
        JceOutputStream inner = new JceOutputStream();
        inner.setServerEncoding(encoding);
        inner.setExceptionHandler(exceptionHandler);
        struct.writeTo(inner);
        head(JceType.STRUCT, tag);
        block(inner.toByteArray());
    }

    public void write(Collection<?> list, int tag) {
        head(JceType.LIST, tag);
        reserve(4);
        buf.putInt(list == null ? 0 : list.size());
        if (list != null) {
            for (Object o : list) {
                write(o, 0);
            }
        }
    }

    public void write(Map<?, ?> map, int tag) {
        head(JceType.MAP, tag);
        reserve(4);
        buf.putInt(map == null ? 0 : map.size());
        if (map != null) {
            for (Map.Entry<?, ?> e : map.entrySet()) {
                write(e.getKey(), 0);
                write(e.getValue(), 1);
            }
        }
    }

    /** Writes a boxed value, a text, a byte array, a struct, a list or a map by its runtime type. */
    public void write(Object o, int tag) {
        if (o instanceof Boolean) {
            write(((Boolean) o).booleanValue(), tag);
        } else if (o instanceof Byte) {
            write(((Byte) o).byteValue(), tag);
        } else if (o instanceof Short) {
            write(((Short) o).shortValue(), tag);
        } else if (o instanceof Integer) {
            write(((Integer) o).intValue(), tag);
        } else if (o instanceof Long) {
            write(((Long) o).longValue(), tag);
        } else if (o instanceof Float) {
            write(((Float) o).floatValue(), tag);
        } else if (o instanceof Double) {
            write(((Double) o).doubleValue(), tag);
        } else if (o instanceof String) {
            write((String) o, tag);
        } else if (o instanceof byte[]) {
            write((byte[]) o, tag);
        } else if (o instanceof JceStruct) {
            write((JceStruct) o, tag);
        } else if (o instanceof Collection) {
            write((Collection<?>) o, tag);
        } else if (o instanceof Map) {
            write((Map<?, ?>) o, tag);
        } else {
            throw new IllegalArgumentException("cannot write " + (o == null ? "null" : o.getClass()));
        }
    }
}
