// Stand-in for the Sina weibo SDK's WeiboParameters (com.weibo.net), written from the app's callers.
package com.weibo.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters, in the order they were added.
 */
public class WeiboParameters {
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public void add(String key, String value) {
		values.put(key, value);
	}

	String getValue(String key) {
		return values.get(key);
	}
}
