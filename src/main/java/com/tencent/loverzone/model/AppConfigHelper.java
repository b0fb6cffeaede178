/*
 * Caches server configuration in the global preferences as raw JSON. update sends
 * sweet_config_get, and its processor stores the configs object; load parses that JSON afresh on
 * every call into a map of name to BizConfig. pickConfig therefore re-reads the whole cache for
 * each lookup, and it sees new values only after an update response has been stored.
 */
package com.tencent.loverzone.model;

import com.tencent.loverzone.util.Utils;
import com.tencent.loverzone.wns.CgiTask;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.statistics.TSLog;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 应用的后台配置(配置名 → BizConfig): 登录后由 sweet_config_get 取得, 缓存在全局设置里
 */
public final class AppConfigHelper {

    private static final String KEY_APP_CONFIG = "key_app_config";

    private AppConfigHelper() {
    }

    /**
     * 向后台取配置, 回包里的 configs 替换缓存
     */
    public static void update() {
        CgiTask<Void> task = new CgiTask<Void>("sweet_config_get");
        task.setCgiResponseProcessor(new CgiTask.CgiResponseProcessor<Void>() {
            @Override
            public Void processResponse(CgiTask task, JSONObject responseJson) {
                JSONObject configs = responseJson.optJSONObject("configs");
                // A response without configs leaves the previous cache in place.
                if (configs != null) {
                    Utils.getGlobalPreferences().edit().putString(KEY_APP_CONFIG, configs.toString()).commit();
                }
                return null;
            }
        });
        WnsDelegate.execute(task);
    }

    /**
     * @return 缓存的这项配置; 没有时为 null
     */
    public static BizConfig pickConfig(String name) {
        return load().get(name);
    }

    /**
     * @return 缓存的配置; 还没取到时为空
     */
    public static Map<String, BizConfig> load() {
        Map<String, BizConfig> configMap = new LinkedHashMap<String, BizConfig>();
        try {
            // The "{}" default makes load return an empty map before the first update.
            JSONObject configs = new JSONObject(Utils.getGlobalPreferences().getString(KEY_APP_CONFIG, "{}"));
            Iterator<String> names = configs.keys();
            while (names.hasNext()) {
                String name = names.next();
                JSONObject json = configs.getJSONObject(name);
                BizConfig config = new BizConfig();
                // 更新时间以秒计
                config.updateTime = new DateTime(json.getLong("updatetime") * 1000);
                JSONObject items = json.optJSONObject("items");
                // items is optional; a config without it is put with no items added.
                Iterator<String> keys = items == null ? null : items.keys();
                while (keys != null && keys.hasNext()) {
                    String key = keys.next();
                    JSONObject values = items.getJSONObject(key);
                    HashMap<String, String> item = new HashMap<String, String>();
                    Iterator<String> valueNames = values.keys();
                    while (valueNames.hasNext()) {
                        String valueName = valueNames.next();
                        item.put(valueName, values.getString(valueName));
                    }
                    config.items.put(key, item);
                }
                // A config is added only after all its items are parsed, so a JSONException drops
                // that config and every later one, while earlier ones are kept.
                configMap.put(name, config);
            }
        } catch (JSONException e) {
            TSLog.e("bad cached config", e);
        }
        return configMap;
    }
}
