/*
 * Decodes a handshake reply as a JCE struct whose tags 0 to 2 hold a string, an int and a list of
 * WnsIpInfo addresses, and writeTo produces the same layout. All tags are optional when read. The
 * default constructor gives an empty redirect list, so a default-built reply writes an empty list
 * at tag 2 rather than omitting it.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.ArrayList;

/** Handshake response: client info, IP principle and redirect addresses. */
public final class WnsCmdHandShakeRsp extends JceStruct {

    public String clientinfo = "";
    public int uprinciple = 0;
    public ArrayList<WnsIpInfo> redirect = null;

    /**
     * One-element template giving readFrom the element type of the tag 2 list. It is static and
     * shared by every instance.
     */
    static final ArrayList<WnsIpInfo> cache_redirect = new ArrayList<WnsIpInfo>();

    static {
        cache_redirect.add(new WnsIpInfo());
    }

    public WnsCmdHandShakeRsp() {
        this.redirect = new ArrayList<WnsIpInfo>();
    }

    public WnsCmdHandShakeRsp(String clientinfo, int uprinciple, ArrayList<WnsIpInfo> redirect) {
        this.clientinfo = clientinfo;
        this.uprinciple = uprinciple;
        this.redirect = redirect;
    }

    public void writeTo(JceOutputStream _os) {
        if (this.clientinfo != null) {
            _os.write(this.clientinfo, 0);
        }
        _os.write(this.uprinciple, 1);
        if (this.redirect != null) {
            _os.write(this.redirect, 2);
        }
    }

    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        this.clientinfo = _is.readString(0, false);
        // The current uprinciple is passed as the fallback, so a missing tag 1 keeps its prior
        // value.
        this.uprinciple = _is.read(this.uprinciple, 1, false);
        this.redirect = (ArrayList<WnsIpInfo>) _is.read(cache_redirect, 2, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.clientinfo, "clientinfo");
        _ds.display(this.uprinciple, "uprinciple");
        _ds.display(this.redirect, "redirect");
    }
}
