/*
 * Carries a string at JCE tag 0 and an optional byte array at tag 1, using the same tag-0 layout
 * as RespSpeedPacket. writeTo leaves tag 1 out when testdata is null. readFrom decodes tag 1
 * through a static one-byte array that serves only to mark the field's type.
 */
package FileUpload;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class SpeedReqPacket extends JceStruct implements Cloneable
{
    public String strtime;
    public byte[] testdata;

    public SpeedReqPacket()
    {
        this.strtime = "";

        this.testdata = null;
    }

    /**
     * Resets both fields to their defaults, then stores both arguments as given. The byte array is
     * kept by reference, not copied.
     */
    public SpeedReqPacket(String strtime, byte[] testdata)
    {
        this.strtime = "";

        this.testdata = null;

        this.strtime = strtime; this.testdata = testdata; }

    public String className() {
        return "FileUpload.SpeedReqPacket";
    }

    public String fullClassName() {
        return "FileUpload.SpeedReqPacket";
    }

    public String getStrtime() {
        return this.strtime;
    }

    public void setStrtime(String strtime) {
        this.strtime = strtime;
    }

    public byte[] getTestdata() {
        return this.testdata;
    }

    public void setTestdata(byte[] testdata) {
        this.testdata = testdata;
    }

    /**
     * Compares strtime and testdata through JceUtil.equals, and a null argument gives false.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        SpeedReqPacket t = (SpeedReqPacket)o;

        return (
        (JceUtil.equals(this.strtime, t.strtime)) && (JceUtil.equals(this.testdata, t.testdata)) );
    }

    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace(); }

        return 0;
    }

    /**
     * Object.clone makes a shallow copy, so the copy and the original share the same testdata
     * array.
     */
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException ex) {
            assert (false);
        }
        return o;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.strtime, 0);
        if (null != this.testdata)
            _os.write(this.testdata, 1);
    }

    /**
     * Tag 0 is required and tag 1 is optional, mirroring writeTo, which may leave tag 1 out.
     */
    public void readFrom(JceInputStream _is)
    {
        this.strtime = _is.readString(0, true);

        // The cached array is created once and shared by all instances. Only its array type tells
        // the stream to decode bytes at tag 1.
        if (cache_testdata == null) {
            cache_testdata = (byte[])new byte[1];
            ((byte[])cache_testdata)[0] = 0;
        }

        this.testdata = ((byte[])_is.read(cache_testdata, 1, false));
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.strtime, "strtime");
        _ds.display(this.testdata, "testdata");
    }

    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(this.strtime, true);
        // Only the last value passes false. strtime, which comes before it, passes true.
        _ds.displaySimple(this.testdata, false);
    }

    /**
     * Declared after the methods that use it, which is legal because static fields start as null
     * at class load whatever their position.
     */
    static byte[] cache_testdata;
}
