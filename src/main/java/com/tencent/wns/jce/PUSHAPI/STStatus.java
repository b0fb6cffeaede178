/*
 * Carries one account's push status as a JCE struct: heartbeat and push times, client connection
 * details, device identifiers, flag and bitmap integers, several timestamps and a list of stSwitch
 * entries. writeTo encodes the sixteen fields under tags 0 to 15 in declaration order, and
 * readFrom decodes the same tags, all of them optional. Four strings and the switch list are
 * written only when non-null; every primitive is always written. A lazily built static template
 * list gives the reader the element type of tag 13. StatusInfo holds these objects as the values
 * of its map.
 */
package com.tencent.wns.jce.PUSHAPI;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

/**
 * 状态信息
 */
public final class STStatus extends JceStruct implements Cloneable {

    /**
     * 最近一次IP层收到APNS心跳包的时间
     */
    public long HBTime = 0L;

    /**
     * 最近一次IP层APNS下行PUSH的时间
     */
    public long PushTime = 0L;

    /**
     * 客户端QUA
     */
    public String Qua = "";

    /**
     * 客户端上次TCP链接IP acc
     */
    public long AccIp = 0L;

    /**
     * 客户端上次TCP链接Port acc
     */
    public long AccPort = 0L;

    /**
     * hex格式的串.
     */
    public String DeviceToken = "";

    /**
     * 子账号ID，号码系统生成的ID. eg:21
     */
    public long AccId = 0L;

    /**
     * 消息路由结果，即ios, android, ipad
     */
    public String DeviceInfo = "";

    /**
     * 标志位. bit0:最近loginoff or Logout，表示上次loginoff有通知到客户端
     */
    public int Flag = 0;

    /**
     * 最后一次离线时间
     */
    public long LogoffTime = 0L;

    /**
     * 子产品ID，每一个子产品有一个 id
     */
    public long SubAppid = 0L;

    /**
     * 冷却时间 ,用于IOS 异常拦截
     */
    public long CoolingTime = 0L;

    /**
     * 上次log上传时间
     */
    public long logUploadTime = 0L;

    /**
     * 开关列表
     */
    public ArrayList<stSwitch> vecSwitch = null;

    /**
     * wp8向server写入的wp8Uri
     */
    public String Wp8Uri = "";

    /**
     * 位图标志
     */
    public int BitMap = 0;

    /**
     * className returns the short JCE-style name, while fullClassName returns the Java package
     * path; both are fixed strings.
     */
    public String className() {
        return "PUSHAPI.STStatus";
    }

    public String fullClassName() {
        return "com.tencent.wns.jce.PUSHAPI.STStatus";
    }

    /**
     * 构造函数
     *
     */
    public STStatus() {
    }

    /**
     * 构造函数
     *
     */
    public STStatus(long HBTime, long PushTime, String Qua, long AccIp, long AccPort, String DeviceToken, long AccId,
            String DeviceInfo, int Flag, long LogoffTime, long SubAppid, long CoolingTime, long logUploadTime,
            ArrayList<stSwitch> vecSwitch, String Wp8Uri, int BitMap) {
        // Assigns every argument directly with no checks; the vecSwitch list and the strings are
        // stored by reference, so the caller and this object share the same list.
        this.HBTime = HBTime;
        this.PushTime = PushTime;
        this.Qua = Qua;
        this.AccIp = AccIp;
        this.AccPort = AccPort;
        this.DeviceToken = DeviceToken;
        this.AccId = AccId;
        this.DeviceInfo = DeviceInfo;
        this.Flag = Flag;
        this.LogoffTime = LogoffTime;
        this.SubAppid = SubAppid;
        this.CoolingTime = CoolingTime;
        this.logUploadTime = logUploadTime;
        this.vecSwitch = vecSwitch;
        this.Wp8Uri = Wp8Uri;
        this.BitMap = BitMap;
    }

    /**
     *
     * @return long
     */
    public long getHBTime() {
        return HBTime;
    }

    /**
     *
     * @param HBTime
     */
    public void setHBTime(long HBTime) {
        this.HBTime = HBTime;
    }

    /**
     *
     * @return long
     */
    public long getPushTime() {
        return PushTime;
    }

    /**
     *
     * @param PushTime
     */
    public void setPushTime(long PushTime) {
        this.PushTime = PushTime;
    }

    /**
     *
     * @return String
     */
    public String getQua() {
        return Qua;
    }

    /**
     *
     * @param Qua
     */
    public void setQua(String Qua) {
        this.Qua = Qua;
    }

    /**
     *
     * @return long
     */
    public long getAccIp() {
        return AccIp;
    }

    /**
     *
     * @param AccIp
     */
    public void setAccIp(long AccIp) {
        this.AccIp = AccIp;
    }

    /**
     *
     * @return long
     */
    public long getAccPort() {
        return AccPort;
    }

    /**
     *
     * @param AccPort
     */
    public void setAccPort(long AccPort) {
        this.AccPort = AccPort;
    }

    /**
     *
     * @return String
     */
    public String getDeviceToken() {
        return DeviceToken;
    }

    /**
     *
     * @param DeviceToken
     */
    public void setDeviceToken(String DeviceToken) {
        this.DeviceToken = DeviceToken;
    }

    /**
     *
     * @return long
     */
    public long getAccId() {
        return AccId;
    }

    /**
     *
     * @param AccId
     */
    public void setAccId(long AccId) {
        this.AccId = AccId;
    }

    /**
     *
     * @return String
     */
    public String getDeviceInfo() {
        return DeviceInfo;
    }

    /**
     *
     * @param DeviceInfo
     */
    public void setDeviceInfo(String DeviceInfo) {
        this.DeviceInfo = DeviceInfo;
    }

    /**
     *
     * @return int
     */
    public int getFlag() {
        return Flag;
    }

    /**
     *
     * @param Flag
     */
    public void setFlag(int Flag) {
        this.Flag = Flag;
    }

    /**
     *
     * @return long
     */
    public long getLogoffTime() {
        return LogoffTime;
    }

    /**
     *
     * @param LogoffTime
     */
    public void setLogoffTime(long LogoffTime) {
        this.LogoffTime = LogoffTime;
    }

    /**
     *
     * @return long
     */
    public long getSubAppid() {
        return SubAppid;
    }

    /**
     *
     * @param SubAppid
     */
    public void setSubAppid(long SubAppid) {
        this.SubAppid = SubAppid;
    }

    /**
     *
     * @return long
     */
    public long getCoolingTime() {
        return CoolingTime;
    }

    /**
     *
     * @param CoolingTime
     */
    public void setCoolingTime(long CoolingTime) {
        this.CoolingTime = CoolingTime;
    }

    /**
     *
     * @return long
     */
    public long getLogUploadTime() {
        return logUploadTime;
    }

    /**
     *
     * @param logUploadTime
     */
    public void setLogUploadTime(long logUploadTime) {
        this.logUploadTime = logUploadTime;
    }

    /**
     *
     * @return ArrayList<stSwitch>
     */
    public ArrayList<stSwitch> getVecSwitch() {
        // Returns the live list held by this object, not a copy, so changes made through it alter
        // what writeTo will encode.
        return vecSwitch;
    }

    /**
     *
     * @param vecSwitch
     */
    public void setVecSwitch(ArrayList<stSwitch> vecSwitch) {
        this.vecSwitch = vecSwitch;
    }

    /**
     *
     * @return String
     */
    public String getWp8Uri() {
        return Wp8Uri;
    }

    /**
     *
     * @param Wp8Uri
     */
    public void setWp8Uri(String Wp8Uri) {
        this.Wp8Uri = Wp8Uri;
    }

    /**
     *
     * @return int
     */
    public int getBitMap() {
        return BitMap;
    }

    /**
     *
     * @param BitMap
     */
    public void setBitMap(int BitMap) {
        this.BitMap = BitMap;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        // All sixteen fields must match through JceUtil.equals; evaluation stops at the first
        // difference, and vecSwitch is compared as a whole list.
        STStatus t = (STStatus) o;
        return (JceUtil.equals(this.HBTime, t.HBTime))
                && (JceUtil.equals(this.PushTime, t.PushTime))
                && (JceUtil.equals(this.Qua, t.Qua))
                && (JceUtil.equals(this.AccIp, t.AccIp))
                && (JceUtil.equals(this.AccPort, t.AccPort))
                && (JceUtil.equals(this.DeviceToken, t.DeviceToken))
                && (JceUtil.equals(this.AccId, t.AccId))
                && (JceUtil.equals(this.DeviceInfo, t.DeviceInfo))
                && (JceUtil.equals(this.Flag, t.Flag))
                && (JceUtil.equals(this.LogoffTime, t.LogoffTime))
                && (JceUtil.equals(this.SubAppid, t.SubAppid))
                && (JceUtil.equals(this.CoolingTime, t.CoolingTime))
                && (JceUtil.equals(this.logUploadTime, t.logUploadTime))
                && (JceUtil.equals(this.vecSwitch, t.vecSwitch))
                && (JceUtil.equals(this.Wp8Uri, t.Wp8Uri))
                && (JceUtil.equals(this.BitMap, t.BitMap));
    }

    @Override
    public int hashCode() {
        try {
            // Prints the stack trace of a locally thrown and caught exception, then returns 0 for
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
            // The copy is shallow: the clone and the original share one vecSwitch list, so adding
            // a switch to either is seen by both.
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert false;
        }
        return o;
    }

    public void writeTo(JceOutputStream _os) {
        // Each field goes to the tag that readFrom reads it from; moving or renumbering a field in
        // one method without the other would shift every value decoded after it.
        _os.write(this.HBTime, 0);
        _os.write(this.PushTime, 1);
        // A null string or list is skipped rather than written, so its tag is absent from the
        // stream; for example, a null DeviceToken leaves tag 5 out and the reader falls back to
        // its default handling for that tag.
        if (null != this.Qua) {
            _os.write(this.Qua, 2);
        }
        _os.write(this.AccIp, 3);
        _os.write(this.AccPort, 4);
        if (null != this.DeviceToken) {
            _os.write(this.DeviceToken, 5);
        }
        _os.write(this.AccId, 6);
        if (null != this.DeviceInfo) {
            _os.write(this.DeviceInfo, 7);
        }
        // Flag and BitMap are ints, while the other numeric fields are longs; the reader's typed
        // fallback arguments must match these types.
        _os.write(this.Flag, 8);
        _os.write(this.LogoffTime, 9);
        _os.write(this.SubAppid, 10);
        _os.write(this.CoolingTime, 11);
        _os.write(this.logUploadTime, 12);
        if (null != this.vecSwitch) {
            _os.write(this.vecSwitch, 13);
        }
        if (null != this.Wp8Uri) {
            _os.write(this.Wp8Uri, 14);
        }
        _os.write(this.BitMap, 15);
    }

    /**
     * Shared element-type template for decoding tag 13, built once on first use and reused by all
     * instances.
     */
    static ArrayList<stSwitch> cache_vecSwitch;

    public void readFrom(JceInputStream _is) {
        // Every read is optional, so a stream that carries only some tags still decodes; each
        // numeric read passes the field's current value as the fallback for an absent tag.
        this.HBTime = _is.read(this.HBTime, 0, false);
        this.PushTime = _is.read(this.PushTime, 1, false);
        this.Qua = _is.readString(2, false);
        this.AccIp = _is.read(this.AccIp, 3, false);
        this.AccPort = _is.read(this.AccPort, 4, false);
        this.DeviceToken = _is.readString(5, false);
        this.AccId = _is.read(this.AccId, 6, false);
        this.DeviceInfo = _is.readString(7, false);
        this.Flag = _is.read(this.Flag, 8, false);
        this.LogoffTime = _is.read(this.LogoffTime, 9, false);
        this.SubAppid = _is.read(this.SubAppid, 10, false);
        this.CoolingTime = _is.read(this.CoolingTime, 11, false);
        this.logUploadTime = _is.read(this.logUploadTime, 12, false);

        // 类型模板，供反序列化使用
        if (null == cache_vecSwitch) {
            cache_vecSwitch = new ArrayList<stSwitch>();
            stSwitch switchItem = new stSwitch();
            cache_vecSwitch.add(switchItem);
        }
        // The library returns the decoded list as a plain object, so it is cast back to the
        // field's generic type here.
        this.vecSwitch = (ArrayList<stSwitch>) _is.read(cache_vecSwitch, 13, false);
        this.Wp8Uri = _is.readString(14, false);
        this.BitMap = _is.read(this.BitMap, 15, false);
    }

    public void display(StringBuilder _os, int _level) {
        // Writes each field with its name at the given indent level, in the same order as writeTo.
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.HBTime, "HBTime");
        _ds.display(this.PushTime, "PushTime");
        _ds.display(this.Qua, "Qua");
        _ds.display(this.AccIp, "AccIp");
        _ds.display(this.AccPort, "AccPort");
        _ds.display(this.DeviceToken, "DeviceToken");
        _ds.display(this.AccId, "AccId");
        _ds.display(this.DeviceInfo, "DeviceInfo");
        _ds.display(this.Flag, "Flag");
        _ds.display(this.LogoffTime, "LogoffTime");
        _ds.display(this.SubAppid, "SubAppid");
        _ds.display(this.CoolingTime, "CoolingTime");
        _ds.display(this.logUploadTime, "logUploadTime");
        _ds.display(this.vecSwitch, "vecSwitch");
        _ds.display(this.Wp8Uri, "Wp8Uri");
        _ds.display(this.BitMap, "BitMap");
    }

    /**
     * 若类成员变量不为空则输出，用于代码跟踪分析
     * @param _os
     * @param _level
     */
    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        // Every field but BitMap passes true, so a separator follows each value except the last.
        _ds.displaySimple(this.HBTime, true);
        _ds.displaySimple(this.PushTime, true);
        _ds.displaySimple(this.Qua, true);
        _ds.displaySimple(this.AccIp, true);
        _ds.displaySimple(this.AccPort, true);
        _ds.displaySimple(this.DeviceToken, true);
        _ds.displaySimple(this.AccId, true);
        _ds.displaySimple(this.DeviceInfo, true);
        _ds.displaySimple(this.Flag, true);
        _ds.displaySimple(this.LogoffTime, true);
        _ds.displaySimple(this.SubAppid, true);
        _ds.displaySimple(this.CoolingTime, true);
        _ds.displaySimple(this.logUploadTime, true);
        _ds.displaySimple(this.vecSwitch, true);
        _ds.displaySimple(this.Wp8Uri, true);
        _ds.displaySimple(this.BitMap, false);
    }

}
