/*
 * Carries three single-byte connection fields as a JCE struct, written by writeTo under tags 0 to
 * 2 and read back by readFrom in the same order. Every field is a primitive byte, so all three
 * tags are always present in the output. Decoding treats each tag as optional and keeps the
 * current value when one is missing. isBackground is a byte, not a boolean, so it travels as a
 * number.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** Connection state reported by the SDK: IP principle, APN type and background flag. */
public final class SdkConnMgrInfo extends JceStruct {

    public byte ipPrinciple = 0;
    public byte apnType = 0;
    public byte isBackground = 0;

    public SdkConnMgrInfo() {
    }

    public SdkConnMgrInfo(byte ipPrinciple, byte apnType, byte isBackground) {
        this.ipPrinciple = ipPrinciple;
        this.apnType = apnType;
        this.isBackground = isBackground;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.ipPrinciple, 0);
        _os.write(this.apnType, 1);
        _os.write(this.isBackground, 2);
    }

    public void readFrom(JceInputStream _is) {
        this.ipPrinciple = _is.read(this.ipPrinciple, 0, false);
        this.apnType = _is.read(this.apnType, 1, false);
        this.isBackground = _is.read(this.isBackground, 2, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.ipPrinciple, "ipPrinciple");
        _ds.display(this.apnType, "apnType");
        _ds.display(this.isBackground, "isBackground");
    }
}
