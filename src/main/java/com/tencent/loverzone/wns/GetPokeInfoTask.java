/*
 * Fetches poke statistics with sweet_poke_getinfo. The processor takes the reply's "data" field as
 * a JSON string and maps it to a List<PokeInfo>. The anonymous TypeToken subclass keeps the
 * generic element type, which a plain class literal would lose to erasure.
 */
package com.tencent.loverzone.wns;

import com.google.gson.reflect.TypeToken;
import com.tencent.loverzone.model.PokeInfo;
import com.tencent.snslib.util.JsonUtil;

import org.json.JSONObject;

import java.util.List;

/**
 * 取两人戳一下的统计: 命令 sweet_poke_getinfo, 回包的 data 是每人一项
 */
public class GetPokeInfoTask extends CgiTask<List<PokeInfo>> {

    public GetPokeInfoTask() {
        super("sweet_poke_getinfo");
        setCgiResponseProcessor(new CgiResponseProcessor<List<PokeInfo>>() {
            @Override
            public List<PokeInfo> processResponse(CgiTask task, JSONObject responseJson) {
                return JsonUtil.fromJson(responseJson.optString("data"), new TypeToken<List<PokeInfo>>() {
                }.getType());
            }
        });
    }
}
