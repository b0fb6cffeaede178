/*
 * Process-wide holder of server-sent configuration: the raw key-to-bytes map, the derived
 * Settings, the IpInfoManager for access addresses, and the cookie to send back. onConfigUpdate
 * puts in a fresh copy of the map and a new cookie, and replaces each one only when the response
 * carries it.
 */
package com.tencent.wns.config;

import QMF_PROTOCAL.mobile_get_config_rsp;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务器下发的配置: 设置项, 地址, 以及下次请求时带回的 cookie
 */
public class ConfigManager {

	private static final ConfigManager INSTANCE = new ConfigManager();

	private final Settings settings = new Settings();
	private final IpInfoManager ipInfoManager = new IpInfoManager();
	private volatile Map<String, byte[]> config = new HashMap<String, byte[]>();
	/**
	 * Starts empty, and keeps the last cookie when a response has none.
	 */
	private volatile String cookie = "";

	public static ConfigManager getInstance() {
		return INSTANCE;
	}

	public Settings getSetting() {
		return settings;
	}

	public IpInfoManager getIpInfoManager() {
		return ipInfoManager;
	}

	public String getConfigCookies() {
		return cookie;
	}

	public Map<String, byte[]> getConfig() {
		return config;
	}

	/**
	 * 应用 wns.getconfig 或心跳带回的配置
	 */
	public void onConfigUpdate(mobile_get_config_rsp rsp) {
		if (rsp.configs != null) {
			// A new map is assigned instead of changing the old one, so a reader holding the
			// previous map never sees it change.
			config = new HashMap<String, byte[]>(rsp.configs);
			settings.onConfigUpdate(rsp.configs);
		}
		if (rsp.cookie != null) {
			cookie = rsp.cookie;
		}
	}
}
