/*
 * Holds a cached response body with its creation time in epoch seconds; age() reports elapsed
 * seconds, floored at zero for stamps in the future, and response() parses the body as JSON,
 * returning null if it is not a valid object.
 */
package com.weldelio.util;

import org.json.JSONException;
import org.json.JSONObject;

public class CachedResponse {
    String response;
    long createdAt;

    public CachedResponse(String r, long c) { response = r; createdAt = c; }

    public long age() {
    	return Math.max(0, System.currentTimeMillis() / 1000 - createdAt);
	}

    public boolean isEmpty() { return (response == null || response.length() <= 0); }

    public JSONObject response()
    {
        try { return new JSONObject(response); } catch (JSONException e) { return null; }
    }

    public String toString() {
        return String.format("CachedResponse age:%d, response:%s", age(), String.valueOf(response));
    }
}
