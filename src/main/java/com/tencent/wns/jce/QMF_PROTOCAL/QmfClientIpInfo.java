/*
 * Encodes a client address as a JCE struct. IpType, the port and the IPv4 value are always written
 * under tags 0 to 2, and the IPv6 bytes go under tag 3 only when non-null. readFrom treats every
 * tag as optional, so a partial struct still decodes, and absent numeric fields keep their current
 * values. Nothing in this class checks that IpType agrees with which address field is filled.
 */
package com.tencent.wns.jce.QMF_PROTOCAL;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** Client address (IPv4 or IPv6, and port) carried by an upstream packet. */
public final class QmfClientIpInfo extends JceStruct {

    public byte IpType = 0;
    public short ClientPort = 0;
    public int ClientIpv4 = 0;
    public byte[] ClientIpv6 = null;

    /**
     * One-byte template telling readFrom to decode tag 3 as a byte array.
     */
    static final byte[] cache_ClientIpv6 = new byte[] { 0 };

    public QmfClientIpInfo() {
    }

    public QmfClientIpInfo(byte IpType, short ClientPort, int ClientIpv4, byte[] ClientIpv6) {
        this.IpType = IpType;
        this.ClientPort = ClientPort;
        this.ClientIpv4 = ClientIpv4;
        this.ClientIpv6 = ClientIpv6;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.IpType, 0);
        _os.write(this.ClientPort, 1);
        _os.write(this.ClientIpv4, 2);
        if (this.ClientIpv6 != null) {
            _os.write(this.ClientIpv6, 3);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.IpType = _is.read(this.IpType, 0, false);
        this.ClientPort = _is.read(this.ClientPort, 1, false);
        this.ClientIpv4 = _is.read(this.ClientIpv4, 2, false);
        this.ClientIpv6 = _is.read(cache_ClientIpv6, 3, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.IpType, "IpType");
        _ds.display(this.ClientPort, "ClientPort");
        _ds.display(this.ClientIpv4, "ClientIpv4");
        _ds.display(this.ClientIpv6, "ClientIpv6");
    }
}
