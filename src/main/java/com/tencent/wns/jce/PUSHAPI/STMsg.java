/*
 * Holds one queued push message as a JCE struct: a timestamp, a byte payload, a flag byte, an
 * offline expiry time and a grouping tag. writeTo encodes the five fields under tags 0 to 4, and
 * readFrom decodes the same tags, so the tag numbers in the two methods must stay paired. readFrom
 * treats tags 0 and 1 as required and the rest as optional. It uses one static template array,
 * shared by every instance, to give the stream the payload's element type. display and
 * displaySimple render the same fields in the same order for tracing.
 */
package com.tencent.wns.jce.PUSHAPI;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * 消息队列
 */
public final class STMsg extends JceStruct implements Cloneable {

    public long AddTime = 0L;

    public byte[] Data = null;

    /**
     * 标志位. bit0，分段消息标志位(拆包标志)，0表示有后继，1表示是最后一个。bit1，手机在线标志
     */
    public byte Flag = 0;

    /**
     * 不在线的情况下消息的过期时间. ExpTime=0，表示一上线就立刻过期
     */
    public long ExpTime = 0L;

    /**
     * 多条推送消息关联标示
     * 相同msgTag代表相关或可以合并的推送消息，eg.相同msgTag两条消息过来，只展示第二条，不论是否已过期，包括内存中与离线取回的消息
     */
    public String MsgTag = "";

    public String className() {
        return "PUSHAPI.STMsg";
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.PUSHAPI.STMsg";
    }

    /**
     * 构造函数
     *
     */
    public STMsg() {
    }

    /**
     * 构造函数
     *
     */
    public STMsg(long AddTime, byte[] Data, byte Flag, long ExpTime, String MsgTag) {
        // Stores each argument as given; the Data array is kept by reference, so later writes to
        // it by the caller show through in this object.
        this.AddTime = AddTime;
        this.Data = Data;
        this.Flag = Flag;
        this.ExpTime = ExpTime;
        this.MsgTag = MsgTag;
    }

    /**
     *
     * @return long
     */
    public long getAddTime() {
        return AddTime;
    }

    /**
     *
     * @param AddTime
     */
    public void setAddTime(long AddTime) {
        this.AddTime = AddTime;
    }

    /**
     *
     * @return byte[]
     */
    public byte[] getData() {
        return Data;
    }

    /**
     *
     * @param Data
     */
    public void setData(byte[] Data) {
        this.Data = Data;
    }

    /**
     *
     * @return byte
     */
    public byte getFlag() {
        return Flag;
    }

    /**
     *
     * @param Flag
     */
    public void setFlag(byte Flag) {
        this.Flag = Flag;
    }

    /**
     *
     * @return long
     */
    public long getExpTime() {
        return ExpTime;
    }

    /**
     *
     * @param ExpTime
     */
    public void setExpTime(long ExpTime) {
        this.ExpTime = ExpTime;
    }

    /**
     *
     * @return String
     */
    public String getMsgTag() {
        return MsgTag;
    }

    /**
     *
     * @param MsgTag
     */
    public void setMsgTag(String MsgTag) {
        this.MsgTag = MsgTag;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        // Compares all five fields through JceUtil.equals in declaration order and stops at the
        // first mismatch.
        STMsg t = (STMsg) o;
        return (JceUtil.equals(this.AddTime, t.AddTime))
                && (JceUtil.equals(this.Data, t.Data))
                && (JceUtil.equals(this.Flag, t.Flag))
                && (JceUtil.equals(this.ExpTime, t.ExpTime))
                && (JceUtil.equals(this.MsgTag, t.MsgTag));
    }

    @Override
    public int hashCode() {
        try {
            // Throws and catches an exception only to print its stack trace, then returns 0 for
            // every instance, which stays consistent with equals.
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    @Override
    public Object clone() {
        Object o = null;
        try {
            // Object.clone makes a shallow copy, so the clone shares the same Data array and
            // MsgTag string with this instance.
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert false;
        }
        return o;
    }

    public void writeTo(JceOutputStream _os) {
        // AddTime and Data are written unconditionally, matching readFrom, which marks tags 0 and
        // 1 as required; only MsgTag is guarded, and a null MsgTag simply leaves tag 4 out of the
        // output.
        _os.write(this.AddTime, 0);
        _os.write(this.Data, 1);
        _os.write(this.Flag, 2);
        _os.write(this.ExpTime, 3);
        if (null != this.MsgTag) {
            _os.write(this.MsgTag, 4);
        }
    }

    /**
     * Element-type template for decoding tag 1. It is built lazily on the first readFrom and then
     * reused by every instance.
     */
    static byte[] cache_Data;

    public void readFrom(JceInputStream _is) {
        this.AddTime = _is.read(this.AddTime, 0, true);
        // 类型模板，供反序列化使用
        if (null == cache_Data) {
            // A single zero element is enough, since the template only marks the array's element
            // type for the reader.
            cache_Data = new byte[1];
            byte defaultByte = 0;
            cache_Data[0] = defaultByte;
        }
        this.Data = _is.read(cache_Data, 1, true);
        // The optional numeric reads pass the current field value as the fallback, so an absent
        // tag keeps whatever the object already held; readString takes no fallback value.
        this.Flag = _is.read(this.Flag, 2, false);
        this.ExpTime = _is.read(this.ExpTime, 3, false);
        this.MsgTag = _is.readString(4, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.AddTime, "AddTime");
        _ds.display(this.Data, "Data");
        _ds.display(this.Flag, "Flag");
        _ds.display(this.ExpTime, "ExpTime");
        _ds.display(this.MsgTag, "MsgTag");
    }

    /**
     * 若类成员变量不为空则输出，用于代码跟踪分析
     * @param _os
     * @param _level
     */
    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        // Every field but the last passes true, so a separator follows each value except MsgTag.
        _ds.displaySimple(this.AddTime, true);
        _ds.displaySimple(this.Data, true);
        _ds.displaySimple(this.Flag, true);
        _ds.displaySimple(this.ExpTime, true);
        _ds.displaySimple(this.MsgTag, false);
    }

}
