/*
 * Holds statistic fields as strings keyed by integer, sorted by key, so toString prints them in
 * key order.
 */
package com.tencent.wns.access;

import java.util.TreeMap;

/**
 * 一条访问统计: 以数字为键的字段(9 uin, 10 命令, 11 返回码, 12 耗时, 15 ip, 16 端口, 17 详情)
 */
public class Statistic {

	private final TreeMap<Integer, String> values = new TreeMap<Integer, String>();

	public String getValue(int key) {
		return values.get(key);
	}

	public void setValue(int key, Object value) {
		// Values are stored through String.valueOf, so a null value becomes the text "null".
		values.put(key, String.valueOf(value));
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
