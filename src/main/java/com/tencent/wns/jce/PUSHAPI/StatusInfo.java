/*
 * Wraps a map of STStatus records keyed by string, together with one timestamp, as a JCE struct.
 * writeTo puts the map under tag 0 only when it is non-null and always puts the timestamp under
 * tag 1; readFrom reads both tags as optional. A static template map, filled on first use with one
 * empty key and one default STStatus, tells the reader the key and value types, and each STStatus
 * entry is then decoded through its own readFrom.
 */
package com.tencent.wns.jce.PUSHAPI;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 子账号列表
 */
public final class StatusInfo extends JceStruct implements Cloneable {

    /**
     * 子账号列表，key为子账号ID,通常是1，保留
     * key:子账号id，这是保留字段 通常是1，必填
     */
    public Map<String, STStatus> mapStatus = null;

    /**
     * 非Ext属性，表示最后一次心跳包给ACC的时间
     */
    public long LastMsgTime = 0L;

    public String className() {
        return "PUSHAPI.StatusInfo";
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.PUSHAPI.StatusInfo";
    }

    /**
     * 构造函数
     *
     */
    public StatusInfo() {
    }

    /**
     * 构造函数
     *
     */
    public StatusInfo(Map<String, STStatus> mapStatus, long LastMsgTime) {
        // The map is stored by reference, so the caller and this object share the same entries.
        this.mapStatus = mapStatus;
        this.LastMsgTime = LastMsgTime;
    }

    /**
     *
     * @return Map<String, STStatus>
     */
    public Map<String, STStatus> getMapStatus() {
        return mapStatus;
    }

    /**
     *
     * @param mapStatus
     */
    public void setMapStatus(Map<String, STStatus> mapStatus) {
        this.mapStatus = mapStatus;
    }

    /**
     *
     * @return long
     */
    public long getLastMsgTime() {
        return LastMsgTime;
    }

    /**
     *
     * @param LastMsgTime
     */
    public void setLastMsgTime(long LastMsgTime) {
        this.LastMsgTime = LastMsgTime;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        StatusInfo t = (StatusInfo) o;
        // Both the whole map and the timestamp must match through JceUtil.equals for two objects
        // to be equal.
        return (JceUtil.equals(this.mapStatus, t.mapStatus))
                && (JceUtil.equals(this.LastMsgTime, t.LastMsgTime));
    }

    @Override
    public int hashCode() {
        try {
            // Prints the stack trace of a locally thrown and caught exception and returns 0 for
            // every instance.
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
            // The shallow copy shares one map with the original, so putting or removing an entry
            // in either is seen by both.
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert false;
        }
        return o;
    }

    public void writeTo(JceOutputStream _os) {
        // A null map is not written, so tag 0 is absent from the output and the reader treats it
        // as an optional tag that is not present.
        if (null != this.mapStatus) {
            _os.write(this.mapStatus, 0);
        }
        _os.write(this.LastMsgTime, 1);
    }

    static Map<String, STStatus> cache_mapStatus;

    public void readFrom(JceInputStream _is) {
        // 类型模板，供反序列化使用
        if (null == cache_mapStatus) {
            // The single entry, an empty key mapped to a default STStatus, serves only as a type
            // template for decoding tag 0.
            cache_mapStatus = new HashMap<String, STStatus>();
            String key = "";

            STStatus value = new STStatus();

            cache_mapStatus.put(key, value);
        }
        this.mapStatus = (Map<String, STStatus>) _is.read(cache_mapStatus, 0, false);
        // The current LastMsgTime is passed as the fallback, so an absent tag 1 keeps the value
        // already in the object.
        this.LastMsgTime = _is.read(this.LastMsgTime, 1, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.mapStatus, "mapStatus");
        _ds.display(this.LastMsgTime, "LastMsgTime");
    }

    /**
     * 若类成员变量不为空则输出，用于代码跟踪分析
     * @param _os
     * @param _level
     */
    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        // The map passes true and the timestamp false, so only the map is followed by a separator.
        _ds.displaySimple(this.mapStatus, true);
        _ds.displaySimple(this.LastMsgTime, false);
    }

}
