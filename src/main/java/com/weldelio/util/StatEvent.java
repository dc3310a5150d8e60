/*
 * Sends one analytics event as a form POST to the "statevent" endpoint through DHotelRestClient,
 * but only when Utils.isNetWork reports a connection; otherwise the event is dropped and not
 * retried. The response handler only logs. A cached reply is routed through onSuccess, and any
 * "result" field is logged next to the event id.
 */
package com.weldelio.util;

import android.content.Context;

import com.weldelio.net.DHotelRequestParams;
import com.weldelio.net.DHotelResponseHandler;
import com.weldelio.net.DHotelRestClient;

import org.json.JSONObject;

public class StatEvent {
	
	public static final String VP01 = "VP01";
	public static final String PT01 = "PT01";
	public static final String PT02 = "PT02";
	public static final String PT03 = "PT03";
	
	
	private static final String URL = "http://api.stat.example/app/statevent.do";
	public static final String STATEVENT = "statevent";
	
	public static void doStatEvent(Context cont, String industry, String eventid, String mid, String pid, String memo)
	{
		DHotelRequestParams params = new DHotelRequestParams();
		params.put("industry", industry);
		params.put("eventid", eventid);
		params.put("mid", mid);
		params.put("pid", pid);
		params.put("memo", memo);
		// username and userid always go out as empty strings, while unpackid is read from the
		// shared static Utils.unpackid at the moment of the call.
		params.put("username", "");
		params.put("userid", "");
		params.put("unpackid", Utils.unpackid);
		
		Utils.Log("StatEvent", "industry = " + industry + " eventid = " + eventid + " mid = " + mid + " pid = " + pid + " memo = " + memo + "unpackid = " + Utils.unpackid);
		
		DHotelResponseHandler jsonHttpResponseHandler = new DHotelResponseHandler()
		{
			@Override 
			public void onCacheSuccess(JSONObject jsonObject){
				// Cached replies follow the same logging path as fresh ones.
				onSuccess(jsonObject);
				
			}
			@Override
			public void onSuccess(JSONObject jsonObject) {
				 try {
					Utils.Log("StatEvent", jsonObject.toString());
					if (jsonObject.has("result")) {
						// optString with an empty fallback means a null or non-string result is
						// still logged without throwing.
						String result = jsonObject.optString("result", "");
	
						Utils.Log("StatEvent", "eventid = " + eventid + " result = " + result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable error){
				Utils.Log("StatEvent", error.getMessage());
			}
		};
		// The handler is built before this check, so when offline it is created but never used and
		// no callback runs.
		if (Utils.isNetWork(cont))
		{
		DHotelRestClient.post(cont, STATEVENT, params, jsonHttpResponseHandler);
		}
	}
}
