/*
 * JCE message with UID bytes, extra bytes, an int flag and sUID at tags 0 to 3. writeTo leaves out
 * null arrays and strings, so their tags are absent on the wire, but flag is always written.
 * readFrom reads every tag as optional, so a missing array or string comes back null.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** B2 login request. */
public final class WnsCmdLoginReq extends JceStruct {

    public byte[] UID = null;
    public byte[] extra = null;
    public int flag = 0;
    public String sUID = "";

    static final byte[] cache_UID = new byte[] { 0 };
    static final byte[] cache_extra = new byte[] { 0 };

    public WnsCmdLoginReq() {
    }

    public WnsCmdLoginReq(byte[] UID, byte[] extra, int flag, String sUID) {
        this.UID = UID;
        this.extra = extra;
        this.flag = flag;
        this.sUID = sUID;
    }

    public void writeTo(JceOutputStream _os) {
        if (this.UID != null) {
            _os.write(this.UID, 0);
        }
        if (this.extra != null) {
            _os.write(this.extra, 1);
        }
        _os.write(this.flag, 2);
        if (this.sUID != null) {
            _os.write(this.sUID, 3);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.UID = _is.read(cache_UID, 0, false);
        this.extra = _is.read(cache_extra, 1, false);
        // Passing the current flag means an absent tag 2 keeps the old value, which is 0 on a new
        // instance.
        this.flag = _is.read(this.flag, 2, false);
        this.sUID = _is.readString(3, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.UID, "UID");
        _ds.display(this.extra, "extra");
        _ds.display(this.flag, "flag");
        _ds.display(this.sUID, "sUID");
    }
}
