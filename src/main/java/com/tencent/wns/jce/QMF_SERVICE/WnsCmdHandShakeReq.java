/*
 * Encodes a handshake request as a JCE struct holding an int under tag 0 and a nested
 * SdkConnMgrInfo under tag 1. writeTo always writes needRedirect but writes connInfo only when it
 * is set. readFrom decodes the nested struct using the static cache_connInfo template.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** Handshake request sent when a session connects. */
public final class WnsCmdHandShakeReq extends JceStruct {

    public int needRedirect = 0;
    public SdkConnMgrInfo connInfo = null;

    /**
     * Type template for tag 1, shared by all instances, so altering it would affect every decode.
     */
    static final SdkConnMgrInfo cache_connInfo = new SdkConnMgrInfo();

    public WnsCmdHandShakeReq() {
    }

    public WnsCmdHandShakeReq(int needRedirect, SdkConnMgrInfo connInfo) {
        this.needRedirect = needRedirect;
        this.connInfo = connInfo;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.needRedirect, 0);
        if (this.connInfo != null) {
            _os.write(this.connInfo, 1);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.needRedirect = _is.read(this.needRedirect, 0, false);
        this.connInfo = (SdkConnMgrInfo) _is.read(cache_connInfo, 1, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.needRedirect, "needRedirect");
        _ds.display(this.connInfo, "connInfo");
    }
}
