/*
 * Carries a single string, strtime, at JCE tag 0. writeTo writes it and readFrom reads it back as
 * a required string. It shares this tag-0 layout with SpeedReqPacket.
 */
package FileUpload;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class RespSpeedPacket extends JceStruct implements Cloneable
{
    public String strtime;

    public RespSpeedPacket()
    {
        this.strtime = "";
    }

    /**
     * Starts from the empty default and then stores the argument as given, including null.
     */
    public RespSpeedPacket(String strtime)
    {
        this.strtime = "";

        this.strtime = strtime; }

    public String className() {
        return "FileUpload.RespSpeedPacket";
    }

    public String fullClassName() {
        return "FileUpload.RespSpeedPacket";
    }

    public String getStrtime() {
        return this.strtime;
    }

    public void setStrtime(String strtime) {
        this.strtime = strtime;
    }

    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        RespSpeedPacket t = (RespSpeedPacket)o;

        return (
        JceUtil.equals(this.strtime, t.strtime) );
    }

    /**
     * Every call prints the stack trace of a caught exception and returns 0, so all instances hash
     * alike.
     */
    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace(); }

        return 0;
    }

    /**
     * Object.clone makes a shallow copy, so the copy shares the same strtime string as the
     * original.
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

    /**
     * Always writes tag 0, matching readFrom, which marks tag 0 as required.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(this.strtime, 0);
    }

    public void readFrom(JceInputStream _is)
    {
        this.strtime = _is.readString(0, true);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.strtime, "strtime");
    }

    /**
     * Passes false because strtime is the only and last value displayed.
     */
    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(this.strtime, false);
    }
}
