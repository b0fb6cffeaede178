/*
 * JCE message wrapping a list of WnsReportTestIpInfo results at tag 0; a null list is omitted on
 * write, and the list is optional on read.
 */
package com.tencent.wns.jce.QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.ArrayList;

/** Speed test report: one result per tested address. */
public final class WnsCmdSpeed4TestReq extends JceStruct {

    public ArrayList<WnsReportTestIpInfo> test_ip_info = null;

    /**
     * Its single default element gives read the element type, so each list entry is decoded as a
     * WnsReportTestIpInfo.
     */
    static final ArrayList<WnsReportTestIpInfo> cache_test_ip_info = new ArrayList<WnsReportTestIpInfo>();

    static {
        cache_test_ip_info.add(new WnsReportTestIpInfo());
    }

    public WnsCmdSpeed4TestReq() {
    }

    public void writeTo(JceOutputStream _os) {
        if (this.test_ip_info != null) {
            _os.write(this.test_ip_info, 0);
        }
    }

    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        this.test_ip_info = (ArrayList<WnsReportTestIpInfo>) _is.read(cache_test_ip_info, 0, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.test_ip_info, "test_ip_info");
    }
}
