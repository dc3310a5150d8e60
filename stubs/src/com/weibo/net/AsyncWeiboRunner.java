// Stand-in for the Sina weibo SDK's AsyncWeiboRunner (com.weibo.net), written from the app's callers.
package com.weibo.net;

import android.content.Context;

import java.io.IOException;

/**
 * Runs a Weibo request on a worker thread with the current access token and reports the result
 * to the listener on that thread.
 */
public class AsyncWeiboRunner {
	private final Weibo weibo;

	public AsyncWeiboRunner(Weibo weibo) {
		this.weibo = weibo;
	}

	public void request(final Context context, final String url, final WeiboParameters params,
			final String httpMethod, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					String response = weibo.request(context, url, params, httpMethod,
							weibo.getAccessToken());
					listener.onComplete(response);
				} catch (WeiboException e) {
					listener.onError(e);
				}
			}
		}.start();
	}

	public interface RequestListener {
		void onComplete(String response);

		void onIOException(IOException e);

		void onError(WeiboException e);
	}
}
