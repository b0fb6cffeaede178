/*
 * An empty JCE struct: writeTo emits nothing and readFrom reads nothing. Because it holds no
 * state, every instance equals every other and hashes to 0.
 */
package FileUpload;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * The mark box carried by QpaiQuanInfo at tag 14. The tree reads none of its fields, so it carries
 * none.
 */
public final class MarkContentBox extends JceStruct {

    public void writeTo(JceOutputStream _os) {
    }

    public void readFrom(JceInputStream _is) {
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MarkContentBox;
    }

    @Override
    public int hashCode() {
        return 0;
    }
}
