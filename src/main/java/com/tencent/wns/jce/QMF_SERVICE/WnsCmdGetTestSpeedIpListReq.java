/*
 * Encodes a single byte, operator, under tag 0 with writeTo and reads it back with readFrom, and
 * display prints it for logging. The tag is optional on decode, so a missing tag leaves the
 * current value unchanged.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** Request for the server addresses to speed-test. */
public final class WnsCmdGetTestSpeedIpListReq extends JceStruct {

    public byte operator = 0;

    public WnsCmdGetTestSpeedIpListReq() {
    }

    public WnsCmdGetTestSpeedIpListReq(byte operator) {
        this.operator = operator;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.operator, 0);
    }

    public void readFrom(JceInputStream _is) {
        this.operator = _is.read(this.operator, 0, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.operator, "operator");
    }
}
