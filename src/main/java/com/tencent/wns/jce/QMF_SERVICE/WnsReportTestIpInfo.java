/*
 * JCE record for one tested address: an int ip and a short port as in WnsIpInfo, plus int costTime
 * and result at tags 2 and 3. All four are primitives, so writeTo always emits them and readFrom
 * keeps the current value for any missing tag. WnsCmdSpeed4TestReq sends a list of these.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** Speed test result for one server address. */
public final class WnsReportTestIpInfo extends JceStruct {

    public int ip = 0;
    /**
     * This is a short, so ports above 32767 are stored as negative values.
     */
    public short port = 0;
    public int costTime = 0;
    public int result = 0;

    public WnsReportTestIpInfo() {
    }

    public WnsReportTestIpInfo(int ip, short port, int costTime, int result) {
        this.ip = ip;
        this.port = port;
        this.costTime = costTime;
        this.result = result;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.ip, 0);
        _os.write(this.port, 1);
        _os.write(this.costTime, 2);
        _os.write(this.result, 3);
    }

    public void readFrom(JceInputStream _is) {
        this.ip = _is.read(this.ip, 0, false);
        this.port = _is.read(this.port, 1, false);
        this.costTime = _is.read(this.costTime, 2, false);
        this.result = _is.read(this.result, 3, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.ip, "ip");
        _ds.display(this.port, "port");
        _ds.display(this.costTime, "costTime");
        _ds.display(this.result, "result");
    }
}
