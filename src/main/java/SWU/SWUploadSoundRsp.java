/*
 * A JCE reply struct of iCode, sID and sUrl at tags 0 to 2. getSID is the only accessor; the other
 * fields are read directly.
 */
package SWU;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** Voice upload reply: the stored voice's id and URL. */
public final class SWUploadSoundRsp extends JceStruct {

    public int iCode = 0;
    public String sID = "";
    public String sUrl = "";

    public SWUploadSoundRsp() {
    }

    public String getSID() {
        return sID;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.iCode, 0);
        _os.write(this.sID, 1);
        _os.write(this.sUrl, 2);
    }

    public void readFrom(JceInputStream _is) {
        // All tags are optional, and a missing iCode keeps its current value, which is 0 on a
        // fresh instance.
        this.iCode = _is.read(this.iCode, 0, false);
        this.sID = _is.readString(1, false);
        this.sUrl = _is.readString(2, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.iCode, "iCode");
        _ds.display(this.sID, "sID");
        _ds.display(this.sUrl, "sUrl");
    }
}
