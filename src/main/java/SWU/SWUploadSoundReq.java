/*
 * A JCE request struct of format, length in seconds and client IP at tags 0 to 2. It is set
 * through plain setters, written in tag order and has no display method.
 */
package SWU;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** Voice upload request: the format (2 mp3, 1 any other) and the length in seconds. */
public final class SWUploadSoundReq extends JceStruct {

    public int eFormat = 0;
    public int iSecondUp = 0;
    public String sClientip = "";

    public SWUploadSoundReq() {
    }

    public void setEFormat(int eFormat) {
        this.eFormat = eFormat;
    }

    public void setISecondUp(int iSecondUp) {
        this.iSecondUp = iSecondUp;
    }

    public void setSClientip(String sClientip) {
        this.sClientip = sClientip;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.eFormat, 0);
        _os.write(this.iSecondUp, 1);
        _os.write(this.sClientip, 2);
    }

    public void readFrom(JceInputStream _is) {
        // All three tags are optional, and missing ints keep their current values.
        this.eFormat = _is.read(this.eFormat, 0, false);
        this.iSecondUp = _is.read(this.iSecondUp, 1, false);
        this.sClientip = _is.readString(2, false);
    }
}
