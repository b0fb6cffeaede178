/*
 * JCE message for push registration with nine fields at tags 0 to 8: UID and token bytes, two
 * booleans, startHour and endHour as shorts, sUID, an int pushFlag and an extra string. writeTo
 * always emits the primitives but skips null arrays and strings. readFrom treats every tag as
 * optional, so absent primitives keep their current values and absent strings or arrays come back
 * null.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** Push registration request: device token, push switch and quiet hours. */
public final class WnsCmdPushRegisterReq extends JceStruct {

    public byte[] UID = null;
    public byte[] token = null;
    public boolean onoff = false;
    public boolean isSilent = false;
    /**
     * The hours are plain shorts with no range check here; whatever the caller sets, such as 22
     * and 7, is sent as it is.
     */
    public short startHour = 0;
    public short endHour = 0;
    public String sUID = "";
    public int pushFlag = 0;
    /**
     * A string at tag 8, separate from the byte-array extra of WnsCmdLoginReq.
     */
    public String extra = "";

    static final byte[] cache_UID = new byte[] { 0 };
    static final byte[] cache_token = new byte[] { 0 };

    public WnsCmdPushRegisterReq() {
    }

    public WnsCmdPushRegisterReq(byte[] UID, byte[] token, boolean onoff, boolean isSilent, short startHour, short endHour, String sUID, int pushFlag, String extra) {
        this.UID = UID;
        this.token = token;
        this.onoff = onoff;
        this.isSilent = isSilent;
        this.startHour = startHour;
        this.endHour = endHour;
        this.sUID = sUID;
        this.pushFlag = pushFlag;
        this.extra = extra;
    }

    public void writeTo(JceOutputStream _os) {
        if (this.UID != null) {
            _os.write(this.UID, 0);
        }
        if (this.token != null) {
            _os.write(this.token, 1);
        }
        _os.write(this.onoff, 2);
        _os.write(this.isSilent, 3);
        _os.write(this.startHour, 4);
        _os.write(this.endHour, 5);
        if (this.sUID != null) {
            _os.write(this.sUID, 6);
        }
        _os.write(this.pushFlag, 7);
        if (this.extra != null) {
            _os.write(this.extra, 8);
        }
    }

    /**
     * Fields are read in tag order 0 to 8, matching writeTo; changing a tag or a type on one side
     * breaks decoding on the other.
     */
    public void readFrom(JceInputStream _is) {
        this.UID = _is.read(cache_UID, 0, false);
        this.token = _is.read(cache_token, 1, false);
        this.onoff = _is.read(this.onoff, 2, false);
        this.isSilent = _is.read(this.isSilent, 3, false);
        this.startHour = _is.read(this.startHour, 4, false);
        this.endHour = _is.read(this.endHour, 5, false);
        this.sUID = _is.readString(6, false);
        this.pushFlag = _is.read(this.pushFlag, 7, false);
        this.extra = _is.readString(8, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.UID, "UID");
        _ds.display(this.token, "token");
        _ds.display(this.onoff, "onoff");
        _ds.display(this.isSilent, "isSilent");
        _ds.display(this.startHour, "startHour");
        _ds.display(this.endHour, "endHour");
        _ds.display(this.sUID, "sUID");
        _ds.display(this.pushFlag, "pushFlag");
        _ds.display(this.extra, "extra");
    }
}
