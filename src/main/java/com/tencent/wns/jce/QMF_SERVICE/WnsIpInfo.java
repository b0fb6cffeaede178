/*
 * JCE pair of an int ip at tag 0 and a short port at tag 1, both always written and both optional
 * on read.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** Server address: IPv4 and port. */
public final class WnsIpInfo extends JceStruct {

    public int ip = 0;
    /**
     * A port above 32767 is held as a negative value, so 50000 becomes -15536; masking with 0xffff
     * gives 50000 back.
     */
    public short port = 0;

    public WnsIpInfo() {
    }

    public WnsIpInfo(int ip, short port) {
        this.ip = ip;
        this.port = port;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.ip, 0);
        _os.write(this.port, 1);
    }

    public void readFrom(JceInputStream _is) {
        this.ip = _is.read(this.ip, 0, false);
        this.port = _is.read(this.port, 1, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.ip, "ip");
        _ds.display(this.port, "port");
    }
}
