/*
 * Holds a client log report as a JCE struct. writeTo encodes the log list and client fields under
 * tags 0 to 6, and readFrom decodes them back in the same order. The default constructor leaves
 * loglist and UID null, so those tags stay out of the encoding unless a caller sets them. size is
 * written as given, and nothing in this class derives it from loglist.
 */
package com.tencent.wns.jce.QMF_LOG;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.ArrayList;

/** Client log report: log lines with the client's QUA, platform and version. */
public final class WnsCmdReportLog extends JceStruct {

    public ArrayList<LogInfo> loglist = null;
    public String qua = "";
    public int plat = 0;
    public short version = 0;
    public int size = 0;
    public byte[] UID = null;
    public String sUID = "";

    /**
     * One-element templates: the LogInfo instance gives readFrom the element type for tag 0, and
     * the one-byte array marks tag 5 as bytes. Both are static and shared by every instance.
     */
    static final ArrayList<LogInfo> cache_loglist = new ArrayList<LogInfo>();
    static final byte[] cache_UID = new byte[] { 0 };

    static {
        cache_loglist.add(new LogInfo());
    }

    public WnsCmdReportLog() {
    }

    public void writeTo(JceOutputStream _os) {
        if (this.loglist != null) {
            _os.write(this.loglist, 0);
        }
        if (this.qua != null) {
            _os.write(this.qua, 1);
        }
        // Numeric fields are always written, even when zero, so tags 2 to 4 appear in every
        // encoding.
        _os.write(this.plat, 2);
        _os.write(this.version, 3);
        _os.write(this.size, 4);
        if (this.UID != null) {
            _os.write(this.UID, 5);
        }
        if (this.sUID != null) {
            _os.write(this.sUID, 6);
        }
    }

    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        this.loglist = (ArrayList<LogInfo>) _is.read(cache_loglist, 0, false);
        this.qua = _is.readString(1, false);
        this.plat = _is.read(this.plat, 2, false);
        this.version = _is.read(this.version, 3, false);
        this.size = _is.read(this.size, 4, false);
        this.UID = _is.read(cache_UID, 5, false);
        this.sUID = _is.readString(6, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.loglist, "loglist");
        _ds.display(this.qua, "qua");
        _ds.display(this.plat, "plat");
        _ds.display(this.version, "version");
        _ds.display(this.size, "size");
        _ds.display(this.UID, "UID");
        _ds.display(this.sUID, "sUID");
    }
}
