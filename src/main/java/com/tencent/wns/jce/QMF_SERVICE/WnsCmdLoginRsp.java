/*
 * JCE reply holding B2, GTKEY_B2 and UID as byte arrays at tags 0, 1 and 2. Unlike the request
 * types, readFrom marks the first two as required, so input without them fails to decode, while
 * UID stays optional.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** B2 login response: the B2 ticket, its GTKEY and the UID. */
public final class WnsCmdLoginRsp extends JceStruct {

    public byte[] B2 = null;
    public byte[] GTKEY_B2 = null;
    public byte[] UID = null;

    static final byte[] cache_B2 = new byte[] { 0 };
    static final byte[] cache_GTKEY_B2 = new byte[] { 0 };
    static final byte[] cache_UID = new byte[] { 0 };

    /**
     * Starting both required fields as empty arrays means a default instance still writes tags 0
     * and 1 and survives its own readFrom; UID stays null and is left out.
     */
    public WnsCmdLoginRsp() {
        this.B2 = new byte[0];
        this.GTKEY_B2 = new byte[0];
    }

    public WnsCmdLoginRsp(byte[] B2, byte[] GTKEY_B2, byte[] UID) {
        this.B2 = B2;
        this.GTKEY_B2 = GTKEY_B2;
        this.UID = UID;
    }

    public void writeTo(JceOutputStream _os) {
        if (this.B2 != null) {
            _os.write(this.B2, 0);
        }
        if (this.GTKEY_B2 != null) {
            _os.write(this.GTKEY_B2, 1);
        }
        if (this.UID != null) {
            _os.write(this.UID, 2);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.B2 = _is.read(cache_B2, 0, true);
        this.GTKEY_B2 = _is.read(cache_GTKEY_B2, 1, true);
        this.UID = _is.read(cache_UID, 2, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.B2, "B2");
        _ds.display(this.GTKEY_B2, "GTKEY_B2");
        _ds.display(this.UID, "UID");
    }
}
