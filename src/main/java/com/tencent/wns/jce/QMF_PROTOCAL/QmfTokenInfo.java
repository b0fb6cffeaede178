/*
 * Wraps an authentication token as a JCE struct. writeTo encodes Type, Key and Ext under tags 0 to
 * 2, and readFrom decodes them and requires both Type and Key. writeTo skips a null Key but
 * readFrom demands tag 1, so Key must be non-null for the encoding to decode again.
 */
package com.tencent.wns.jce.QMF_PROTOCAL;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** Authentication token carried by an upstream packet. */
public final class QmfTokenInfo extends JceStruct {

    public int Type = 0;
    public byte[] Key = null;
    public byte[] Ext = null;

    /**
     * One-byte templates telling readFrom to decode tags 1 and 2 as byte arrays.
     */
    static final byte[] cache_Key = new byte[] { 0 };
    static final byte[] cache_Ext = new byte[] { 0 };

    public QmfTokenInfo() {
        // An empty Key still writes tag 1, which readFrom requires.
        this.Key = new byte[0];
    }

    public QmfTokenInfo(int Type, byte[] Key, byte[] Ext) {
        this.Type = Type;
        this.Key = Key;
        this.Ext = Ext;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.Type, 0);
        if (this.Key != null) {
            _os.write(this.Key, 1);
        }
        if (this.Ext != null) {
            _os.write(this.Ext, 2);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.Type = _is.read(this.Type, 0, true);
        this.Key = _is.read(cache_Key, 1, true);
        this.Ext = _is.read(cache_Ext, 2, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.Type, "Type");
        _ds.display(this.Key, "Key");
        _ds.display(this.Ext, "Ext");
    }
}
