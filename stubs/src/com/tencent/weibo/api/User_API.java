// Stand-in for the Tencent weibo SDK's User_API (com.tencent.weibo.api), written from the app's callers.
package com.tencent.weibo.api;

import com.tencent.weibo.beans.OAuth;

/**
 * User API. The stand-in serves no user request: info throws, as an unknown request does.
 */
public class User_API {
	public String info(OAuth oauth, String format) throws Exception {
		throw new Exception("unknown request user/info");
	}
}
