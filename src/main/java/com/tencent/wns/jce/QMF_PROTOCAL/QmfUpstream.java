/*
 * Builds one client request as a JCE struct. writeTo encodes the request fields under tags 0 to 12
 * in ascending order, and readFrom decodes them in the same order, nesting QmfTokenInfo,
 * QmfClientIpInfo and RetryInfo as sub-structs. Seq, Appid, Uin and ServiceCmd are mandatory when
 * reading, and the other tags are optional. Numeric fields are always written, but reference
 * fields are written only when non-null, so a null ServiceCmd yields bytes that readFrom cannot
 * decode. The constructor stores the objects it is given, and all fields are public.
 */
package com.tencent.wns.jce.QMF_PROTOCAL;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** Upstream packet: one client request with its routing, token and business payload. */
public final class QmfUpstream extends JceStruct {

    public int Seq = 0;
    public int Appid = 0;
    public long Uin = 0L;
    public String Qua = "";
    public String ServiceCmd = "";
    public String DeviceInfo = "";
    public QmfTokenInfo Token = null;
    public QmfClientIpInfo IpInfo = null;
    public byte[] BusiBuff = null;
    public byte[] Extra = null;
    public int Flag = 0;
    public long sessionID = 0L;
    public RetryInfo retryinfo = null;

    /**
     * Static templates that tell readFrom the type of each nested struct and byte array. They are
     * shared by every instance, so changing them would affect all decoding.
     */
    static final QmfTokenInfo cache_Token = new QmfTokenInfo();
    static final QmfClientIpInfo cache_IpInfo = new QmfClientIpInfo();
    static final byte[] cache_BusiBuff = new byte[] { 0 };
    static final byte[] cache_Extra = new byte[] { 0 };
    static final RetryInfo cache_retryinfo = new RetryInfo();

    /**
     * Keeps the empty-string defaults for Qua, ServiceCmd and DeviceInfo, so tags 3 to 5 are
     * written. Token, IpInfo, BusiBuff, Extra and retryinfo stay null, so their tags are omitted
     * until they are set.
     */
    public QmfUpstream() {
    }

    public QmfUpstream(int Seq, int Appid, long Uin, String Qua, String ServiceCmd, String DeviceInfo, QmfTokenInfo Token, QmfClientIpInfo IpInfo, byte[] BusiBuff, byte[] Extra, int Flag, long sessionID, RetryInfo retryinfo) {
        this.Seq = Seq;
        this.Appid = Appid;
        this.Uin = Uin;
        this.Qua = Qua;
        this.ServiceCmd = ServiceCmd;
        this.DeviceInfo = DeviceInfo;
        this.Token = Token;
        this.IpInfo = IpInfo;
        this.BusiBuff = BusiBuff;
        this.Extra = Extra;
        this.Flag = Flag;
        this.sessionID = sessionID;
        this.retryinfo = retryinfo;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.Seq, 0);
        _os.write(this.Appid, 1);
        _os.write(this.Uin, 2);
        if (this.Qua != null) {
            _os.write(this.Qua, 3);
        }
        if (this.ServiceCmd != null) {
            _os.write(this.ServiceCmd, 4);
        }
        if (this.DeviceInfo != null) {
            _os.write(this.DeviceInfo, 5);
        }
        if (this.Token != null) {
            _os.write(this.Token, 6);
        }
        if (this.IpInfo != null) {
            _os.write(this.IpInfo, 7);
        }
        if (this.BusiBuff != null) {
            _os.write(this.BusiBuff, 8);
        }
        if (this.Extra != null) {
            _os.write(this.Extra, 9);
        }
        // Flag and sessionID are written even when zero, so tags 10 and 11 appear in every
        // encoding.
        _os.write(this.Flag, 10);
        _os.write(this.sessionID, 11);
        if (this.retryinfo != null) {
            _os.write(this.retryinfo, 12);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.Seq = _is.read(this.Seq, 0, true);
        this.Appid = _is.read(this.Appid, 1, true);
        this.Uin = _is.read(this.Uin, 2, true);
        this.Qua = _is.readString(3, false);
        // ServiceCmd is the only mandatory string, so an absent tag 4 makes decoding fail.
        this.ServiceCmd = _is.readString(4, true);
        this.DeviceInfo = _is.readString(5, false);
        this.Token = (QmfTokenInfo) _is.read(cache_Token, 6, false);
        this.IpInfo = (QmfClientIpInfo) _is.read(cache_IpInfo, 7, false);
        this.BusiBuff = _is.read(cache_BusiBuff, 8, false);
        this.Extra = _is.read(cache_Extra, 9, false);
        this.Flag = _is.read(this.Flag, 10, false);
        this.sessionID = _is.read(this.sessionID, 11, false);
        this.retryinfo = (RetryInfo) _is.read(cache_retryinfo, 12, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.Seq, "Seq");
        _ds.display(this.Appid, "Appid");
        _ds.display(this.Uin, "Uin");
        _ds.display(this.Qua, "Qua");
        _ds.display(this.ServiceCmd, "ServiceCmd");
        _ds.display(this.DeviceInfo, "DeviceInfo");
        _ds.display(this.Token, "Token");
        _ds.display(this.IpInfo, "IpInfo");
        _ds.display(this.BusiBuff, "BusiBuff");
        _ds.display(this.Extra, "Extra");
        _ds.display(this.Flag, "Flag");
        _ds.display(this.sessionID, "sessionID");
        _ds.display(this.retryinfo, "retryinfo");
    }
}
