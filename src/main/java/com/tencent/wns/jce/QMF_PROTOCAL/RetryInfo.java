/*
 * Encodes retry details as a JCE struct with three numeric fields under tags 0 to 2. writeTo
 * always writes all three, since none can be null. readFrom treats each as optional and passes the
 * current value as the default, so an absent tag keeps what the field held before. The class never
 * changes RetryCount itself; it only carries the values it is given.
 */
package com.tencent.wns.jce.QMF_PROTOCAL;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** Retry details of an upstream packet: retry flag, retry count and package id. */
public final class RetryInfo extends JceStruct {

    public short Flag = 0;
    public short RetryCount = 0;
    public long PkgId = 0L;

    public RetryInfo() {
    }

    public RetryInfo(short Flag, short RetryCount, long PkgId) {
        this.Flag = Flag;
        this.RetryCount = RetryCount;
        this.PkgId = PkgId;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.Flag, 0);
        _os.write(this.RetryCount, 1);
        _os.write(this.PkgId, 2);
    }

    public void readFrom(JceInputStream _is) {
        this.Flag = _is.read(this.Flag, 0, false);
        this.RetryCount = _is.read(this.RetryCount, 1, false);
        this.PkgId = _is.read(this.PkgId, 2, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.Flag, "Flag");
        _ds.display(this.RetryCount, "RetryCount");
        _ds.display(this.PkgId, "PkgId");
    }
}
