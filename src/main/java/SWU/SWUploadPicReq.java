/*
 * A JCE request struct of ten picture fields written at tags 0 to 9 in declaration order. It is
 * filled through plain setters that assign without validation. readFrom mirrors writeTo tag for
 * tag, so writer and reader must agree on that order. Unlike the reply structs, it has no display
 * method.
 */
package SWU;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** Picture upload request: what the picture is and where it goes. */
public final class SWUploadPicReq extends JceStruct {

    public String sPicTitle = "";
    public String sPicDesc = "";
    public String sAlbumID = "";
    public long iBatchID = 0L;
    public String sPicPath = "";
    public int iPicWidth = 0;
    public int iPicHight = 0;
    public int eFileType = 0;
    public int eUseType = 0;
    public String sClientip = "";

    public SWUploadPicReq() {
    }

    public void setSPicTitle(String sPicTitle) {
        this.sPicTitle = sPicTitle;
    }

    public void setSPicDesc(String sPicDesc) {
        this.sPicDesc = sPicDesc;
    }

    public void setSAlbumID(String sAlbumID) {
        this.sAlbumID = sAlbumID;
    }

    public void setIBatchID(long iBatchID) {
        this.iBatchID = iBatchID;
    }

    public void setSPicPath(String sPicPath) {
        this.sPicPath = sPicPath;
    }

    public void setIPicWidth(int iPicWidth) {
        this.iPicWidth = iPicWidth;
    }

    public void setIPicHight(int iPicHight) {
        this.iPicHight = iPicHight;
    }

    public void setEFileType(int eFileType) {
        this.eFileType = eFileType;
    }

    public void setEUseType(int eUseType) {
        this.eUseType = eUseType;
    }

    public void setSClientip(String sClientip) {
        this.sClientip = sClientip;
    }

    /**
     * Every field is written, strings included, with no null test. The string fields start as
     * empty strings, so a fresh instance writes all ten tags.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(this.sPicTitle, 0);
        _os.write(this.sPicDesc, 1);
        _os.write(this.sAlbumID, 2);
        _os.write(this.iBatchID, 3);
        _os.write(this.sPicPath, 4);
        _os.write(this.iPicWidth, 5);
        _os.write(this.iPicHight, 6);
        _os.write(this.eFileType, 7);
        _os.write(this.eUseType, 8);
        _os.write(this.sClientip, 9);
    }

    /**
     * Every tag is optional. Numeric fields missing from the stream keep their current values, and
     * each string comes from readString with no fallback value given.
     */
    public void readFrom(JceInputStream _is) {
        this.sPicTitle = _is.readString(0, false);
        this.sPicDesc = _is.readString(1, false);
        this.sAlbumID = _is.readString(2, false);
        this.iBatchID = _is.read(this.iBatchID, 3, false);
        this.sPicPath = _is.readString(4, false);
        this.iPicWidth = _is.read(this.iPicWidth, 5, false);
        this.iPicHight = _is.read(this.iPicHight, 6, false);
        this.eFileType = _is.read(this.eFileType, 7, false);
        this.eUseType = _is.read(this.eUseType, 8, false);
        this.sClientip = _is.readString(9, false);
    }
}
