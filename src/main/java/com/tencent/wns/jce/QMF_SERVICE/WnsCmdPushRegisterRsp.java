/*
 * JCE reply holding only an optional byte-array UID at tag 0; a null UID writes nothing, and input
 * without tag 0 decodes to a null UID.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** Push registration response. */
public final class WnsCmdPushRegisterRsp extends JceStruct {

    public byte[] UID = null;

    /**
     * Only selects the byte-array read overload; readFrom keeps the array that read returns.
     */
    static final byte[] cache_UID = new byte[] { 0 };

    public WnsCmdPushRegisterRsp() {
    }

    public WnsCmdPushRegisterRsp(byte[] UID) {
        this.UID = UID;
    }

    public void writeTo(JceOutputStream _os) {
        if (this.UID != null) {
            _os.write(this.UID, 0);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.UID = _is.read(cache_UID, 0, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.UID, "UID");
    }
}
