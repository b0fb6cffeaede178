/*
 * A JCE struct of a byte-array key at tag 0 and a string id at tag 1. Null fields are left out on
 * write, and both tags are optional on read.
 */
package QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** Login request without a UIN, carrying the client public key. */
public final class WnsCmdLoginNoUinReq extends JceStruct {

    public byte[] pubKey = null;
    public String id = "";

    /**
     * A static one-byte sample that tells the reader tag 0 is a byte array; every instance shares
     * it.
     */
    static final byte[] cache_pubKey = new byte[] { 0 };

    public WnsCmdLoginNoUinReq() {
    }

    public WnsCmdLoginNoUinReq(byte[] pubKey, String id) {
        this.pubKey = pubKey;
        this.id = id;
    }

    public void writeTo(JceOutputStream _os) {
        if (this.pubKey != null) {
            _os.write(this.pubKey, 0);
        }
        if (this.id != null) {
            _os.write(this.id, 1);
        }
    }

    public void readFrom(JceInputStream _is) {
        this.pubKey = _is.read(cache_pubKey, 0, false);
        this.id = _is.readString(1, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.pubKey, "pubKey");
        _ds.display(this.id, "id");
    }
}
