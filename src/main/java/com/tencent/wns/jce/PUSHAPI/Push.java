/*
 * Carries a push packet as a JCE struct. writeTo encodes the fields under tags 0 to 2, readFrom
 * decodes them in the same tag order, and display renders them for logging. Every tag is optional
 * on decode, so a packet that lacks one still reads without error.
 */
package com.tencent.wns.jce.PUSHAPI;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.ArrayList;

/** Push packet: push time, mark and the pushed messages. */
public final class Push extends JceStruct {

    public long ptime = 0L;
    public String Mark = "";
    public ArrayList<STMsg> vecMsg = null;

    /**
     * Static one-element template that tells readFrom the element type of the list at tag 2. It is
     * shared by every instance, so changing it would change decoding everywhere.
     */
    static final ArrayList<STMsg> cache_vecMsg = new ArrayList<STMsg>();

    static {
        cache_vecMsg.add(new STMsg());
    }

    public Push() {
        // Starts with an empty list rather than null, so a default-built packet still writes tag
        // 2, as an empty list.
        this.vecMsg = new ArrayList<STMsg>();
    }

    public Push(long ptime, String Mark, ArrayList<STMsg> vecMsg) {
        this.ptime = ptime;
        this.Mark = Mark;
        this.vecMsg = vecMsg;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.ptime, 0);
        if (this.Mark != null) {
            _os.write(this.Mark, 1);
        }
        if (this.vecMsg != null) {
            _os.write(this.vecMsg, 2);
        }
    }

    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // The current value is passed as the default, so an absent tag 0 leaves ptime unchanged.
        this.ptime = _is.read(this.ptime, 0, false);
        this.Mark = _is.readString(1, false);
        this.vecMsg = (ArrayList<STMsg>) _is.read(cache_vecMsg, 2, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.ptime, "ptime");
        _ds.display(this.Mark, "Mark");
        _ds.display(this.vecMsg, "vecMsg");
    }
}
