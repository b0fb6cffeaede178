/*
 * Stores RecentlyServerData under a per-network key as a JSON string in private shared
 * preferences, turning each ServerProfile into a small JSON object and back.
 */
package com.tencent.wns.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.base.Global;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按网络保存最近连通的服务器(SharedPreferences "wns.recently.server")
 */
public class RecentlyServerDataBase {

	/**
	 * Opened when the object is created, so Global must already hold a context by then.
	 */
	private final SharedPreferences prefs = Global.getContext().getSharedPreferences("wns.recently.server",
			Context.MODE_PRIVATE);

	public RecentlyServerData getData(String key) {
		String text = prefs.getString(key, null);
		// A missing key gives null, and so does text that fails to parse as JSON below.
		if (text == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(text);
			RecentlyServerData data = new RecentlyServerData();
			data.setRecentlyTcpServerProfile(fromJson(json.optJSONObject("tcp")));
			data.setRecentlyHttpServerProfile(fromJson(json.optJSONObject("http")));
			data.setTimeStamp(json.optLong("time"));
			return data;
		} catch (JSONException e) {
			return null;
		}
	}

	public void setData(String key, RecentlyServerData data) {
		try {
			JSONObject json = new JSONObject();
			// putOpt leaves the key out when the profile is null, and getData then reads it back
			// as null.
			json.putOpt("tcp", toJson(data.getRecentlyTcpServerProfile()));
			json.putOpt("http", toJson(data.getRecentlyHttpServerProfile()));
			json.put("time", data.getTimeStamp());
			// commit writes synchronously; after a JSONException nothing is stored.
			prefs.edit().putString(key, json.toString()).commit();
		} catch (JSONException e) {
		}
	}

	private static JSONObject toJson(ServerProfile p) throws JSONException {
		if (p == null) {
			return null;
		}
		return new JSONObject().put("ip", p.getServerIP()).put("port", p.getServerPort())
				.putOpt("proxyIp", p.getProxyIP()).put("proxyPort", p.getProxyPort())
				.put("protocol", p.getProtocol()).put("type", p.getServerType());
	}

	private static ServerProfile fromJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		// Missing fields come back as null addresses and as 0 for ports, protocol and type.
		return new ServerProfile(json.optString("ip", null), json.optInt("port"), json.optString("proxyIp", null),
				json.optInt("proxyPort"), json.optInt("protocol"), json.optInt("type"));
	}
}
