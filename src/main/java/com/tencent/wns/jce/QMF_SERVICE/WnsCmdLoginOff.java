/*
 * JCE message carrying a byte-array UID at tag 0 and a string sUID at tag 1; writeTo and readFrom
 * must use the same tags as the peer, and display renders both fields for logging.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** Logoff request. */
public final class WnsCmdLoginOff extends JceStruct {

    public byte[] UID = null;
    public String sUID = "";

    /**
     * Passed to read only to pick the byte-array overload; readFrom stores the array that read
     * returns, not this one.
     */
    static final byte[] cache_UID = new byte[] { 0 };

    public WnsCmdLoginOff() {
    }

    public WnsCmdLoginOff(byte[] UID, String sUID) {
        this.UID = UID;
        this.sUID = sUID;
    }

    public void writeTo(JceOutputStream _os) {
        if (this.UID != null) {
            _os.write(this.UID, 0);
        }
        if (this.sUID != null) {
            _os.write(this.sUID, 1);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.UID = _is.read(cache_UID, 0, false);
        this.sUID = _is.readString(1, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.UID, "UID");
        _ds.display(this.sUID, "sUID");
    }
}
