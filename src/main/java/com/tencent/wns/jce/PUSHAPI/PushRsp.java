/*
 * Acknowledges a push as a JCE struct whose fields writeTo encodes under tags 0 to 4 and readFrom
 * decodes in the same ascending order. Reference fields are written only when non-null, while
 * ptime and powerSaving are always written. A null UID, Mark or sUID therefore drops that tag from
 * the output, and a default-built response omits only UID.
 */
package com.tencent.wns.jce.PUSHAPI;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** Acknowledgement of a push packet. */
public final class PushRsp extends JceStruct {

    public byte[] UID = null;
    public long ptime = 0L;
    public String Mark = "";
    public byte powerSaving = 0;
    public String sUID = "";

    /**
     * Single-byte template that only tells readFrom to decode tag 0 as a byte array. It is static
     * and shared by every instance.
     */
    static final byte[] cache_UID = new byte[] { 0 };

    public PushRsp() {
    }

    public PushRsp(byte[] UID, long ptime, String Mark, byte powerSaving, String sUID) {
        this.UID = UID;
        this.ptime = ptime;
        this.Mark = Mark;
        this.powerSaving = powerSaving;
        this.sUID = sUID;
    }

    public void writeTo(JceOutputStream _os) {
        if (this.UID != null) {
            _os.write(this.UID, 0);
        }
        _os.write(this.ptime, 1);
        if (this.Mark != null) {
            _os.write(this.Mark, 2);
        }
        _os.write(this.powerSaving, 3);
        if (this.sUID != null) {
            _os.write(this.sUID, 4);
        }
    }

    public void readFrom(JceInputStream _is) {
        // All tags are optional here, so a response without tag 0 still decodes without error.
        this.UID = _is.read(cache_UID, 0, false);
        this.ptime = _is.read(this.ptime, 1, false);
        this.Mark = _is.readString(2, false);
        this.powerSaving = _is.read(this.powerSaving, 3, false);
        this.sUID = _is.readString(4, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.UID, "UID");
        _ds.display(this.ptime, "ptime");
        _ds.display(this.Mark, "Mark");
        _ds.display(this.powerSaving, "powerSaving");
        _ds.display(this.sUID, "sUID");
    }
}
