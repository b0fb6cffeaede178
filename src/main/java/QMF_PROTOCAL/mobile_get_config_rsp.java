/*
 * A JCE response struct mapping names to byte arrays at tag 0, with a cookie at tag 1. Null fields
 * are skipped on write, and both tags are optional on read.
 */
package QMF_PROTOCAL;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.HashMap;
import java.util.Map;

/** Server-side configuration: named entries and the cookie for the next request. */
public final class mobile_get_config_rsp extends JceStruct {

    public Map<String, byte[]> configs = null;
    public String cookie = "";

    /**
     * A shared one-entry sample map passed to the reader so it knows tag 0 holds string keys and
     * byte-array values; its entry serves only as a type template.
     */
    static final Map<String, byte[]> cache_configs = new HashMap<String, byte[]>();

    static {
        cache_configs.put("", new byte[] { 0 });
    }

    public mobile_get_config_rsp() {
    }

    public mobile_get_config_rsp(Map<String, byte[]> configs, String cookie) {
        this.configs = configs;
        this.cookie = cookie;
    }

    public void writeTo(JceOutputStream _os) {
        if (this.configs != null) {
            _os.write(this.configs, 0);
        }
        if (this.cookie != null) {
            _os.write(this.cookie, 1);
        }
    }

    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // The unchecked cast follows from the key and value types of the cache_configs template.
        this.configs = (Map<String, byte[]>) _is.read(cache_configs, 0, false);
        this.cookie = _is.readString(1, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.configs, "configs");
        _ds.display(this.cookie, "cookie");
    }
}
