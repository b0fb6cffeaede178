/*
 * Encodes a heartbeat as a JCE struct, with a nested SdkConnMgrInfo at tag 2. writeTo writes tags
 * 0 to 5 in ascending order, and readFrom reads them back in that order. pushTime, sham and scene
 * are always written. UID and connInfo are omitted while null, as they are after the default
 * constructor, while sUID defaults to an empty string and so is written. Every tag is optional on
 * decode.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** Heartbeat request. */
public final class WnsCmdHeartBeat extends JceStruct {

    public byte[] UID = null;
    public int pushTime = 0;
    public SdkConnMgrInfo connInfo = null;
    public String sUID = "";
    public byte sham = 0;
    public byte scene = 0;

    /**
     * Templates telling readFrom to decode tag 0 as bytes and tag 2 as an SdkConnMgrInfo. They are
     * static and shared by every instance.
     */
    static final byte[] cache_UID = new byte[] { 0 };
    static final SdkConnMgrInfo cache_connInfo = new SdkConnMgrInfo();

    public WnsCmdHeartBeat() {
    }

    public WnsCmdHeartBeat(byte[] UID, int pushTime, SdkConnMgrInfo connInfo, String sUID, byte sham, byte scene) {
        this.UID = UID;
        this.pushTime = pushTime;
        this.connInfo = connInfo;
        this.sUID = sUID;
        this.sham = sham;
        this.scene = scene;
    }

    public void writeTo(JceOutputStream _os) {
        if (this.UID != null) {
            _os.write(this.UID, 0);
        }
        _os.write(this.pushTime, 1);
        if (this.connInfo != null) {
            _os.write(this.connInfo, 2);
        }
        if (this.sUID != null) {
            _os.write(this.sUID, 3);
        }
        _os.write(this.sham, 4);
        _os.write(this.scene, 5);
    }

    public void readFrom(JceInputStream _is) {
        this.UID = _is.read(cache_UID, 0, false);
        this.pushTime = _is.read(this.pushTime, 1, false);
        this.connInfo = (SdkConnMgrInfo) _is.read(cache_connInfo, 2, false);
        this.sUID = _is.readString(3, false);
        this.sham = _is.read(this.sham, 4, false);
        this.scene = _is.read(this.scene, 5, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.UID, "UID");
        _ds.display(this.pushTime, "pushTime");
        _ds.display(this.connInfo, "connInfo");
        _ds.display(this.sUID, "sUID");
        _ds.display(this.sham, "sham");
        _ds.display(this.scene, "scene");
    }
}
