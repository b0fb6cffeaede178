/*
 * Fetches the album with the sweet_album_getinfo command and no parameters. The processor maps the
 * entire reply JSON, not a sub-field, onto Album through JsonUtil, so Album's fields are matched
 * against the reply's top-level keys.
 */
package com.tencent.loverzone.wns;

import com.tencent.loverzone.model.Album;
import com.tencent.snslib.util.JsonUtil;

import org.json.JSONObject;

/**
 * 取两人的相册: 图片总数和各图
 */
public class GetAlbumInfoTask extends CgiTask<Album> {

    public GetAlbumInfoTask() {
        super("sweet_album_getinfo");
        setCgiResponseProcessor(new CgiResponseProcessor<Album>() {
            @Override
            public Album processResponse(CgiTask task, JSONObject responseJson) {
                return JsonUtil.fromJson(responseJson.toString(), Album.class);
            }
        });
    }
}
