/*
 * Extends the library's JSON response handler with response caching, a loading indicator and
 * user-facing error reporting. When setCacheable(true) was called, each successful body is stored
 * in RequestCache keyed by the url and params that setExtraData recorded; DHotelRestClient.post
 * calls setExtraData before sending. Cached JSON comes back through sendCacheResponseMessage as a
 * RESPONSE_CACHE message and handleMessage routes it to onCacheSuccess or onCacheFailure on the
 * handler's thread. onStart and onFinish keep the ActionBarView loading count balanced and
 * onFinish dismisses any dialog opened by setLoadingText.
 */
package com.weldelio.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Message;
import android.text.format.Time;
import android.widget.Toast;

import com.weldelio.DHotelApplication;
import com.weldelio.R;
import com.weldelio.util.RequestCache;
import com.weldelio.util.Utils;
import com.weldelio.view.ActionBarView;
import com.loopj.android.airbrake.AirbrakeNotifier;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class DHotelResponseHandler extends JsonHttpResponseHandler {
	private String url;
	private DHotelRequestParams params;
	/**
	 * Stays -1 until setMaxCacheAge is called; this class only stores and returns it.
	 */
	private int maxCacheAge = -1;
	private boolean cacheable = false;
	public static Time serverTimeNow = null;
	/**
	 * The message what code marking cached responses; handleMessage also passes these messages on
	 * to super.
	 */
	private static final int RESPONSE_CACHE = 23;

	private ProgressDialog loadingDialog;
	/**
	 * Shared by all handlers, so successive errors reuse one toast.
	 */
	private static Toast toast;
	private boolean notifyOnError = true;

	static {
		serverTimeNow = new Time();
		serverTimeNow.setToNow();
	}
	public int getMaxCacheAge() {
		return maxCacheAge;
	}

	public void handleMessage(Message message) {
		try {
			// A null obj means no cached response was found, which onCacheFailure reports.
			if (message.what == RESPONSE_CACHE) {
				if (message.obj == null) {
					onCacheFailure();
				} else {
					onCacheSuccess((JSONObject) message.obj);
				}
			}
			super.handleMessage(message);
		} catch (Throwable e) {
			// Any exception from dispatch or callbacks is reported to Airbrake with url and
			// params, shown as a server error, and rethrown only in dev builds.
			String prm = "null";
			if (params != null) {
				prm = params.toString();
			}
			HashMap<String, String> request = new HashMap<String, String>();
			request.put("http_client_url", url);
			request.put("http_client_params", prm);
			AirbrakeNotifier.notify(e, request);

			showErrorMessage(DHotelApplication.getContext().getString(
					R.string.myorder_net_server_error));

			if (Utils.isDev()) {
				// crash to let developer know of potential hidden bug
				throw new RuntimeException(e);
			}
		}
	}

	// we could do an 'if around the super, but this
	// makes the interface cleaner
	public void onCacheFailure() {
	}

	public void onCacheSuccess(JSONObject jsonResponse) {
	}

	public void onFailure(Throwable e) {
		// In dev builds a ClientProtocolException crashes; any other failure is shown as a
		// no-connection message only when notifyOnError is set.
		if (Utils.isDev() && e instanceof ClientProtocolException) {
			// crash to let developer know of potential hidden bug
			throw new RuntimeException(e);
		} else if (notifyOnError) {
			e.printStackTrace();
			showErrorMessage("No internet connection");
		}
	}

	public void onFinish() {
		ActionBarView.decrementLoadingCount();
		// always dismiss a loading dialog, when finished.
		if (loadingDialog != null) {
			try {
				loadingDialog.dismiss();
			} catch (Throwable e) {
				// the dialog may already be gone
			}
		}
	}

	public void onStart() {
		ActionBarView.incrementLoadingCount();
	}

	public Object parseResponse(String response) throws JSONException {
		Object j = super.parseResponse(response);
		return j;
	}

	public void sendCacheResponseMessage(JSONObject json) {
		Message msg = obtainMessage(RESPONSE_CACHE, json);
		sendMessage(msg);
	}

	@Override
	protected void sendSuccessMessage(int statusCode, String responseBody) {
		// The body is cached before super sends the success message, so it is stored even if the
		// success callback later throws; a handler without params caches under an empty key.
		if (cacheable) {
			String requestParams = "";
			if (params != null) {
				requestParams = params.getCacheKey();
			}
			RequestCache.instance().insert(url, requestParams, responseBody);
		}
		super.sendSuccessMessage(statusCode, responseBody);
	}

	public void setCacheable(Boolean isCacheable) {
		cacheable = isCacheable;
	}

	public void setExtraData(String url, DHotelRequestParams params) {
		this.params = params;
		this.url = url;
	}

	public DHotelResponseHandler setLoadingText(Context context, String loadingText) {
		try {
			// The dialog is cancelable; if showing fails, loadingDialog keeps its previous value.
			loadingDialog = ProgressDialog.show(context, "", loadingText, true,
					true);
		} catch (Throwable e) {
			// showing the dialog is optional; ignore failures
		}
		return this;
	}

	public DHotelResponseHandler setMaxCacheAge(int age) {
		maxCacheAge = age;
		return this;
	}

	public DHotelResponseHandler setNotifyOnError(boolean bool) {
		this.notifyOnError = bool;
		return this;
	}

	protected void showErrorMessage(String message) {
		if (notifyOnError) {
			try {
				if (toast == null) {
					toast = Toast.makeText(DHotelApplication.getContext(), message,
							Toast.LENGTH_LONG);
				}
				toast.setText(message);
				// Cancelling first lets the shared toast show again with the new text instead of
				// waiting for the old one to expire.
				toast.cancel();
				toast.show();
			} catch (Throwable e) {

			}
		}
	}
}
