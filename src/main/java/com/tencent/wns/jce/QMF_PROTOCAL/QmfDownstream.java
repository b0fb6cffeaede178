/*
 * Represents a server reply as a JCE struct. readFrom decodes tags 0 to 7 and writeTo encodes them
 * in the same ascending order, while getters expose the sequence, user, result codes and payload.
 * Seq, Uin and WnsCode are mandatory on decode, so a buffer missing any of them makes readFrom
 * fail; the other tags are optional. WnsCode and BizCode are separate fields, so a reply carries
 * both results and callers need to inspect each.
 */
package com.tencent.wns.jce.QMF_PROTOCAL;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** Downstream packet: the server's reply to one request, with its WNS and business results. */
public final class QmfDownstream extends JceStruct {

    public int Seq = 0;
    public long Uin = 0L;
    public int WnsCode = 0;
    public String WnsErrorMsg = "";
    public int BizCode = 0;
    public String ServiceCmd = "";
    public byte[] BusiBuff = null;
    public byte[] Extra = null;

    /**
     * One-byte templates that tell readFrom to decode tags 6 and 7 as byte arrays. They are static
     * and shared by every instance.
     */
    static final byte[] cache_BusiBuff = new byte[] { 0 };
    static final byte[] cache_Extra = new byte[] { 0 };

    public QmfDownstream() {
        // BusiBuff starts as an empty array, so a default-built reply still writes tag 6, while
        // Extra stays null and tag 7 is left out.
        this.BusiBuff = new byte[0];
    }

    public QmfDownstream(int Seq, long Uin, int WnsCode, String WnsErrorMsg, int BizCode, String ServiceCmd, byte[] BusiBuff, byte[] Extra) {
        this.Seq = Seq;
        this.Uin = Uin;
        this.WnsCode = WnsCode;
        this.WnsErrorMsg = WnsErrorMsg;
        this.BizCode = BizCode;
        this.ServiceCmd = ServiceCmd;
        this.BusiBuff = BusiBuff;
        this.Extra = Extra;
    }

    public int getSeq() {
        return Seq;
    }

    public long getUin() {
        return Uin;
    }

    public int getWnsCode() {
        return WnsCode;
    }

    public String getWnsErrorMsg() {
        return WnsErrorMsg;
    }

    public int getBizCode() {
        return BizCode;
    }

    /**
     * Returns the array itself, not a copy, so changes made by the caller alter this reply.
     */
    public byte[] getBusiBuff() {
        return BusiBuff;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.Seq, 0);
        _os.write(this.Uin, 1);
        _os.write(this.WnsCode, 2);
        if (this.WnsErrorMsg != null) {
            _os.write(this.WnsErrorMsg, 3);
        }
        _os.write(this.BizCode, 4);
        if (this.ServiceCmd != null) {
            _os.write(this.ServiceCmd, 5);
        }
        if (this.BusiBuff != null) {
            _os.write(this.BusiBuff, 6);
        }
        if (this.Extra != null) {
            _os.write(this.Extra, 7);
        }
    }

    public void readFrom(JceInputStream _is) {
        // Passing true makes tags 0 to 2 mandatory, so decoding stops with an error when any of
        // them is missing.
        this.Seq = _is.read(this.Seq, 0, true);
        this.Uin = _is.read(this.Uin, 1, true);
        this.WnsCode = _is.read(this.WnsCode, 2, true);
        this.WnsErrorMsg = _is.readString(3, false);
        this.BizCode = _is.read(this.BizCode, 4, false);
        this.ServiceCmd = _is.readString(5, false);
        this.BusiBuff = _is.read(cache_BusiBuff, 6, false);
        this.Extra = _is.read(cache_Extra, 7, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.Seq, "Seq");
        _ds.display(this.Uin, "Uin");
        _ds.display(this.WnsCode, "WnsCode");
        _ds.display(this.WnsErrorMsg, "WnsErrorMsg");
        _ds.display(this.BizCode, "BizCode");
        _ds.display(this.ServiceCmd, "ServiceCmd");
        _ds.display(this.BusiBuff, "BusiBuff");
        _ds.display(this.Extra, "Extra");
    }
}
