/*
 * A JCE struct of three int control values at tags 0, 1 and 2. writeTo always writes all three,
 * and readFrom treats every tag as optional.
 */
package QMF_PROTOCAL;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** Business payload control: compression flag, length before compression and response compression flag. */
public final class QmfBusiControl extends JceStruct {

    public int compFlag = 0;
    public int lenBeforeComp = 0;
    public int rspCompFlag = 0;

    public QmfBusiControl() {
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.compFlag, 0);
        _os.write(this.lenBeforeComp, 1);
        _os.write(this.rspCompFlag, 2);
    }

    public void readFrom(JceInputStream _is) {
        // Each field is passed in as its own default, so a tag missing from the stream leaves the
        // value this instance already held instead of resetting it to 0.
        this.compFlag = _is.read(this.compFlag, 0, false);
        this.lenBeforeComp = _is.read(this.lenBeforeComp, 1, false);
        this.rspCompFlag = _is.read(this.rspCompFlag, 2, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.compFlag, "compFlag");
        _ds.display(this.lenBeforeComp, "lenBeforeComp");
        _ds.display(this.rspCompFlag, "rspCompFlag");
    }
}
