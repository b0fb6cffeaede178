/*
 * A JCE struct of a long id at tag 0 and a byte-array key at tag 1. The long is always written,
 * the array only when it is non-null.
 */
package QMF_SERVICE;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** Login response without a UIN: the assigned UIN and the server public key. */
public final class WnsCmdLoginNoUinRsp extends JceStruct {

    public long uin_id = 0L;
    public byte[] public_serverkey = null;

    /**
     * A shared one-byte sample that tells the reader tag 1 is a byte array.
     */
    static final byte[] cache_public_serverkey = new byte[] { 0 };

    public WnsCmdLoginNoUinRsp() {
    }

    public WnsCmdLoginNoUinRsp(long uin_id, byte[] public_serverkey) {
        this.uin_id = uin_id;
        this.public_serverkey = public_serverkey;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.uin_id, 0);
        if (this.public_serverkey != null) {
            _os.write(this.public_serverkey, 1);
        }
    }

    public void readFrom(JceInputStream _is) {
        // A missing tag 0 leaves uin_id at the value this instance already had, which is 0 for a
        // fresh one.
        this.uin_id = _is.read(this.uin_id, 0, false);
        this.public_serverkey = _is.read(cache_public_serverkey, 1, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.uin_id, "uin_id");
        _ds.display(this.public_serverkey, "public_serverkey");
    }
}
