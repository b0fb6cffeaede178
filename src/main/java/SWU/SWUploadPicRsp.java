/*
 * A JCE reply struct of nine fields at tags 0 to 8: int iCode, the picture's URL, album and photo
 * ids, width, height, name, type and an int upload timestamp. writeTo, readFrom and display all
 * walk the fields in that same order.
 */
package SWU;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** Picture upload reply: the stored picture's URL, ids and size. */
public final class SWUploadPicRsp extends JceStruct {

    public int iCode = 0;
    public String sURL = "";
    public String sAlbumID = "";
    public String sPhotoID = "";
    public int iWidth = 0;
    public int iHeight = 0;
    public String sName = "";
    public int ePicType = 0;
    public int iUploadTs = 0;

    public SWUploadPicRsp() {
    }

    /**
     * All nine fields are written unconditionally, strings included, so each string has to be
     * non-null at write time.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(this.iCode, 0);
        _os.write(this.sURL, 1);
        _os.write(this.sAlbumID, 2);
        _os.write(this.sPhotoID, 3);
        _os.write(this.iWidth, 4);
        _os.write(this.iHeight, 5);
        _os.write(this.sName, 6);
        _os.write(this.ePicType, 7);
        _os.write(this.iUploadTs, 8);
    }

    public void readFrom(JceInputStream _is) {
        // Every tag is optional, and ints keep their current value when absent.
        this.iCode = _is.read(this.iCode, 0, false);
        this.sURL = _is.readString(1, false);
        this.sAlbumID = _is.readString(2, false);
        this.sPhotoID = _is.readString(3, false);
        this.iWidth = _is.read(this.iWidth, 4, false);
        this.iHeight = _is.read(this.iHeight, 5, false);
        this.sName = _is.readString(6, false);
        this.ePicType = _is.read(this.ePicType, 7, false);
        this.iUploadTs = _is.read(this.iUploadTs, 8, false);
    }

    public void display(StringBuilder _os, int _level) {
        // Prints each field under its own name at the given indent level, in tag order.
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.iCode, "iCode");
        _ds.display(this.sURL, "sURL");
        _ds.display(this.sAlbumID, "sAlbumID");
        _ds.display(this.sPhotoID, "sPhotoID");
        _ds.display(this.iWidth, "iWidth");
        _ds.display(this.iHeight, "iHeight");
        _ds.display(this.sName, "sName");
        _ds.display(this.ePicType, "ePicType");
        _ds.display(this.iUploadTs, "iUploadTs");
    }
}
