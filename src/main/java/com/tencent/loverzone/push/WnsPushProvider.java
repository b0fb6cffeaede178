/*
 * Turns each batch of raw pushes from the receiver into PushData objects and hands them on one at
 * a time through publish. The receiver only listens between onRegistered and onUnregistered, which
 * start and stop it. If a push's bytes are not JSON, or the JSON has no integer type, that push is
 * logged and skipped, and the rest of the batch still goes through.
 */
package com.tencent.loverzone.push;

import com.tencent.snslib.connectivity.push.PushProvider;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.wns.ipc.PushReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器推送: 网络服务广播来的每条推送是 JSON {"type": 推送类型, "data": {...}}, 解析后交给 PushManager
 */
public class WnsPushProvider extends PushProvider {

    public static final String PROVIDER_ID = "WNS_PUSH_PROVIDER";
    public static final long[] VIBRATE_PATTERN = { 0, 200, 100, 200 };

    public static class PushData {
        public int type;
        public JSONObject data;
    }

    private final PushReceiver mReceiver = new PushReceiver() {
        @Override
        public boolean onPushReceived(com.tencent.wns.data.PushData[] pushes) {
            for (com.tencent.wns.data.PushData push : pushes) {
                try {
                    // Every Java platform must support UTF-8, so the catch for an unsupported
                    // encoding is not expected to run.
                    JSONObject json = new JSONObject(new String(push.getData(), "UTF-8"));
                    PushData data = new PushData();
                    // getInt throws when type is missing or is not a number, which skips only this
                    // push.
                    data.type = json.getInt("type");
                    // optJSONObject gives null when data is missing, so a published PushData may
                    // carry null data.
                    data.data = json.optJSONObject("data");
                    publish(data);
                } catch (JSONException e) {
                    TSLog.e("bad push", e);
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
            return true;
        }
    };

    @Override
    public String getProviderId() {
        return PROVIDER_ID;
    }

    @Override
    protected void onRegistered() {
        mReceiver.start();
    }

    @Override
    protected void onUnregistered() {
        mReceiver.stop();
    }
}
