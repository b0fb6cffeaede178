/*
 * Carries a list of WnsIpInfo entries under tag 0 of a JCE struct. writeTo encodes the list when
 * it is non-null, and readFrom decodes it using the static template's element type. The default
 * constructor leaves the list null, so an unfilled response writes no tag at all. readFrom of a
 * buffer without tag 0 does not fail.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.ArrayList;

/** Server addresses to speed-test. */
public final class WnsCmdGetTestSpeedIpListRsp extends JceStruct {

    public ArrayList<WnsIpInfo> test_ip_info = null;

    static final ArrayList<WnsIpInfo> cache_test_ip_info = new ArrayList<WnsIpInfo>();

    static {
        cache_test_ip_info.add(new WnsIpInfo());
    }

    public WnsCmdGetTestSpeedIpListRsp() {
    }

    public WnsCmdGetTestSpeedIpListRsp(ArrayList<WnsIpInfo> test_ip_info) {
        this.test_ip_info = test_ip_info;
    }

    /**
     * Returns the live list, so changes made by callers affect this response.
     */
    public ArrayList<WnsIpInfo> getTest_ip_info() {
        return test_ip_info;
    }

    public void writeTo(JceOutputStream _os) {
        if (this.test_ip_info != null) {
            _os.write(this.test_ip_info, 0);
        }
    }

    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        this.test_ip_info = (ArrayList<WnsIpInfo>) _is.read(cache_test_ip_info, 0, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.test_ip_info, "test_ip_info");
    }
}
