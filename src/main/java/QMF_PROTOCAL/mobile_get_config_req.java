/*
 * A JCE request struct of app id, scene and cookie at tags 0 to 2, with a convenience constructor
 * that fills all three.
 */
package QMF_PROTOCAL;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** Request for the server-side configuration of an app. */
public final class mobile_get_config_req extends JceStruct {

    public int appid = 0;
    public int scene = 0;
    public String cookie = "";

    public mobile_get_config_req() {
    }

    public mobile_get_config_req(int appid, int scene, String cookie) {
        this.appid = appid;
        this.scene = scene;
        this.cookie = cookie;
    }

    public void writeTo(JceOutputStream _os) {
        _os.write(this.appid, 0);
        _os.write(this.scene, 1);
        // A null cookie is left out rather than written, so the peer sees tag 2 as absent.
        if (this.cookie != null) {
            _os.write(this.cookie, 2);
        }
    }

    public void readFrom(JceInputStream _is) {
        // Only tag 0 is required: a stream without appid makes the read fail, while a missing
        // scene keeps its current value.
        this.appid = _is.read(this.appid, 0, true);
        this.scene = _is.read(this.scene, 1, false);
        this.cookie = _is.readString(2, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.appid, "appid");
        _ds.display(this.scene, "scene");
        _ds.display(this.cookie, "cookie");
    }
}
