// Stand-in for the Tencent weibo SDK's Configuration (com.tencent.weibo.utils), written from the app's callers.
package com.tencent.weibo.utils;

/**
 * Client settings sent with API calls.
 */
public class Configuration {
	/** Client IP sent with posts. */
	public static String wifiIp = "127.0.0.1";
}
