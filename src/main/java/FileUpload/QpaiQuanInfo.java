/*
 * Holds one record of fifteen fields that is encoded to and decoded from the JCE tagged binary
 * format, tagging each field by its position 0 to 14. writeTo and readFrom must use the same tag
 * numbers, so a field's tag cannot change once data has been stored or sent. readFrom decodes the
 * nested MarkContentBox at tag 14 through a static prototype that all instances share. display and
 * displaySimple render the same fields in the same order as text.
 */
package FileUpload;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

/**
 * Extends JceStruct so that JCE streams can call writeTo and readFrom on it, including when it is
 * nested. Its fields are public, and each getter and setter reads or writes one of them directly.
 */
public final class QpaiQuanInfo extends JceStruct implements Cloneable
{
    public long uQuanId;
    public long uWriter;
    public long uOwner;
    public long uTargeter;
    /**
     * The nick strings default to empty rather than null, so writeTo emits tags 4 to 6 unless a
     * setter or the full constructor stores null.
     */
    public String sWriterNick;
    public String sOwnerNick;
    public String sTargeterNick;
    public long uTime;
    /**
     * Position and size are plain 32-bit ints written at tags 8 to 11, and nothing here checks
     * that the width or height is positive.
     */
    public int iTopx;
    public int iTopy;
    public int iWidth;
    public int iHeight;
    public long iSource;
    public String sExt;
    /**
     * Nested struct that is null by default, so a fresh instance writes no tag 14.
     */
    public MarkContentBox stMarkContentBox;

    /**
     * Sets every field to zero, an empty string or null, the same values the full constructor
     * starts from.
     */
    public QpaiQuanInfo()
    {
        this.uQuanId = 0L;

        this.uWriter = 0L;

        this.uOwner = 0L;

        this.uTargeter = 0L;

        this.sWriterNick = "";

        this.sOwnerNick = "";

        this.sTargeterNick = "";

        this.uTime = 0L;

        this.iTopx = 0;

        this.iTopy = 0;

        this.iWidth = 0;

        this.iHeight = 0;

        this.iSource = 0L;

        this.sExt = "";

        this.stMarkContentBox = null;
    }

    /**
     * Resets every field to its default and then overwrites all fifteen with the arguments.
     * Passing null for a string or for the box stores null, and writeTo later leaves that tag out.
     */
    public QpaiQuanInfo(long uQuanId, long uWriter, long uOwner, long uTargeter, String sWriterNick, String sOwnerNick, String sTargeterNick, long uTime, int iTopx, int iTopy, int iWidth, int iHeight, long iSource, String sExt, MarkContentBox stMarkContentBox)
    {
        this.uQuanId = 0L;

        this.uWriter = 0L;

        this.uOwner = 0L;

        this.uTargeter = 0L;

        this.sWriterNick = "";

        this.sOwnerNick = "";

        this.sTargeterNick = "";

        this.uTime = 0L;

        this.iTopx = 0;

        this.iTopy = 0;

        this.iWidth = 0;

        this.iHeight = 0;

        this.iSource = 0L;

        this.sExt = "";

        this.stMarkContentBox = null;

        this.uQuanId = uQuanId; this.uWriter = uWriter; this.uOwner = uOwner; this.uTargeter = uTargeter; this.sWriterNick = sWriterNick; this.sOwnerNick = sOwnerNick; this.sTargeterNick = sTargeterNick; this.uTime = uTime; this.iTopx = iTopx; this.iTopy = iTopy; this.iWidth = iWidth; this.iHeight = iHeight; this.iSource = iSource; this.sExt = sExt; this.stMarkContentBox = stMarkContentBox; }

    /**
     * This method and fullClassName both return the same package-qualified name.
     */
    public String className() {
        return "FileUpload.QpaiQuanInfo";
    }

    public String fullClassName() {
        return "FileUpload.QpaiQuanInfo";
    }

    public long getUQuanId() {
        return this.uQuanId;
    }

    public void setUQuanId(long uQuanId) {
        this.uQuanId = uQuanId;
    }

    public long getUWriter() {
        return this.uWriter;
    }

    public void setUWriter(long uWriter) {
        this.uWriter = uWriter;
    }

    public long getUOwner() {
        return this.uOwner;
    }

    public void setUOwner(long uOwner) {
        this.uOwner = uOwner;
    }

    public long getUTargeter() {
        return this.uTargeter;
    }

    public void setUTargeter(long uTargeter) {
        this.uTargeter = uTargeter;
    }

    public String getSWriterNick() {
        return this.sWriterNick;
    }

    public void setSWriterNick(String sWriterNick) {
        this.sWriterNick = sWriterNick;
    }

    public String getSOwnerNick() {
        return this.sOwnerNick;
    }

    public void setSOwnerNick(String sOwnerNick) {
        this.sOwnerNick = sOwnerNick;
    }

    public String getSTargeterNick() {
        return this.sTargeterNick;
    }

    public void setSTargeterNick(String sTargeterNick) {
        this.sTargeterNick = sTargeterNick;
    }

    public long getUTime() {
        return this.uTime;
    }

    public void setUTime(long uTime) {
        this.uTime = uTime;
    }

    public int getITopx() {
        return this.iTopx;
    }

    public void setITopx(int iTopx) {
        this.iTopx = iTopx;
    }

    public int getITopy() {
        return this.iTopy;
    }

    public void setITopy(int iTopy) {
        this.iTopy = iTopy;
    }

    public int getIWidth() {
        return this.iWidth;
    }

    public void setIWidth(int iWidth) {
        this.iWidth = iWidth;
    }

    public int getIHeight() {
        return this.iHeight;
    }

    public void setIHeight(int iHeight) {
        this.iHeight = iHeight;
    }

    public long getISource() {
        return this.iSource;
    }

    public void setISource(long iSource) {
        this.iSource = iSource;
    }

    public String getSExt() {
        return this.sExt;
    }

    public void setSExt(String sExt) {
        this.sExt = sExt;
    }

    public MarkContentBox getStMarkContentBox() {
        return this.stMarkContentBox;
    }

    public void setStMarkContentBox(MarkContentBox stMarkContentBox) {
        this.stMarkContentBox = stMarkContentBox;
    }

    /**
     * Compares all fifteen fields through JceUtil.equals, and the && chain stops at the first
     * field that differs. A null argument gives false.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        QpaiQuanInfo t = (QpaiQuanInfo)o;

        return (
        ((((((JceUtil.equals(this.uQuanId, t.uQuanId)) && (JceUtil.equals(this.uWriter, t.uWriter))) && (JceUtil.equals(this.uOwner, t.uOwner))) && (JceUtil.equals(this.uTargeter, t.uTargeter))) && (JceUtil.equals(this.sWriterNick, t.sWriterNick))) && (JceUtil.equals(this.sOwnerNick, t.sOwnerNick))) && (JceUtil.equals(this.sTargeterNick, t.sTargeterNick)) && (JceUtil.equals(this.uTime, t.uTime)) && (JceUtil.equals(this.iTopx, t.iTopx)) && (JceUtil.equals(this.iTopy, t.iTopy)) && (JceUtil.equals(this.iWidth, t.iWidth)) && (JceUtil.equals(this.iHeight, t.iHeight)) && (JceUtil.equals(this.iSource, t.iSource)) && (JceUtil.equals(this.sExt, t.sExt)) && (JceUtil.equals(this.stMarkContentBox, t.stMarkContentBox))
        );
    }

    /**
     * Every call builds, catches and prints an exception, then returns 0. All instances therefore
     * share one hash value.
     */
    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace(); }

        return 0;
    }

    /**
     * Object.clone makes a shallow copy, so the strings and the MarkContentBox are shared with the
     * original. Changing the box through the copy changes it in both. The catch runs only if
     * cloning is unsupported, which implementing Cloneable rules out.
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
     * Writes the fields in tag order 0 to 14. Numeric fields are always written, while the three
     * nick strings, sExt and the box are skipped when null. For example, an instance whose sExt is
     * null but whose box is set writes tags 0 to 12 and 14.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(this.uQuanId, 0);
        _os.write(this.uWriter, 1);
        _os.write(this.uOwner, 2);
        _os.write(this.uTargeter, 3);
        if (null != this.sWriterNick) {
            _os.write(this.sWriterNick, 4);
        }
        if (null != this.sOwnerNick) {
            _os.write(this.sOwnerNick, 5);
        }
        if (null != this.sTargeterNick) {
            _os.write(this.sTargeterNick, 6);
        }
        _os.write(this.uTime, 7);
        _os.write(this.iTopx, 8);
        _os.write(this.iTopy, 9);
        _os.write(this.iWidth, 10);
        _os.write(this.iHeight, 11);
        _os.write(this.iSource, 12);
        if (null != this.sExt) {
            _os.write(this.sExt, 13);
        }
        if (null != this.stMarkContentBox)
            _os.write(this.stMarkContentBox, 14);
    }

    /**
     * Static prototype shared by every instance, created on the first decode. It only tells the
     * stream which struct type to build at tag 14.
     */
    static MarkContentBox cache_stMarkContentBox;
    /**
     * Reads back using the tags that writeTo writes. Tags 0 to 3 and 7 to 11 are marked required,
     * while the strings, iSource at tag 12, sExt and the box are optional, so input that lacks tag
     * 12 can still be read even though writeTo always writes it. Numeric reads pass the current
     * field value along with the tag.
     */
    public void readFrom(JceInputStream _is)
    {
        this.uQuanId = _is.read(this.uQuanId, 0, true);

        this.uWriter = _is.read(this.uWriter, 1, true);

        this.uOwner = _is.read(this.uOwner, 2, true);

        this.uTargeter = _is.read(this.uTargeter, 3, true);

        this.sWriterNick = _is.readString(4, false);

        this.sOwnerNick = _is.readString(5, false);

        this.sTargeterNick = _is.readString(6, false);

        this.uTime = _is.read(this.uTime, 7, true);

        this.iTopx = _is.read(this.iTopx, 8, true);

        this.iTopy = _is.read(this.iTopy, 9, true);

        this.iWidth = _is.read(this.iWidth, 10, true);

        this.iHeight = _is.read(this.iHeight, 11, true);

        this.iSource = _is.read(this.iSource, 12, false);

        this.sExt = _is.readString(13, false);

        // Created here once rather than at class load, and every later decode reuses the same
        // object as the type prototype.
        if (cache_stMarkContentBox == null) {
            cache_stMarkContentBox = new MarkContentBox();
        }

        this.stMarkContentBox = ((MarkContentBox)_is.read(cache_stMarkContentBox, 14, false));
    }

    /**
     * Appends each field together with its name through JceDisplayer at the given indent level, in
     * tag order.
     */
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.uQuanId, "uQuanId");
        _ds.display(this.uWriter, "uWriter");
        _ds.display(this.uOwner, "uOwner");
        _ds.display(this.uTargeter, "uTargeter");
        _ds.display(this.sWriterNick, "sWriterNick");
        _ds.display(this.sOwnerNick, "sOwnerNick");
        _ds.display(this.sTargeterNick, "sTargeterNick");
        _ds.display(this.uTime, "uTime");
        _ds.display(this.iTopx, "iTopx");
        _ds.display(this.iTopy, "iTopy");
        _ds.display(this.iWidth, "iWidth");
        _ds.display(this.iHeight, "iHeight");
        _ds.display(this.iSource, "iSource");
        _ds.display(this.sExt, "sExt");
        _ds.display(this.stMarkContentBox, "stMarkContentBox");
    }

    /**
     * Appends only the values, without names. Every call passes true except the last one, for the
     * box, which passes false.
     */
    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(this.uQuanId, true);
        _ds.displaySimple(this.uWriter, true);
        _ds.displaySimple(this.uOwner, true);
        _ds.displaySimple(this.uTargeter, true);
        _ds.displaySimple(this.sWriterNick, true);
        _ds.displaySimple(this.sOwnerNick, true);
        _ds.displaySimple(this.sTargeterNick, true);
        _ds.displaySimple(this.uTime, true);
        _ds.displaySimple(this.iTopx, true);
        _ds.displaySimple(this.iTopy, true);
        _ds.displaySimple(this.iWidth, true);
        _ds.displaySimple(this.iHeight, true);
        _ds.displaySimple(this.iSource, true);
        _ds.displaySimple(this.sExt, true);
        _ds.displaySimple(this.stMarkContentBox, false);
    }
}
