/*
 * Stores response strings in a disk cache keyed by "controller::params", each value prefixed with
 * its creation time in seconds and "::", and rebuilds them as CachedResponse objects. Entries
 * expire after 14 days (20160 minutes).
 */
package com.weldelio.util;

import android.content.Context;

import com.weldelio.DHotelApplication;

public class RequestCache extends AndroidCache {

    public RequestCache(Context context) {
        super(context);
        enableDiskCache("request_cache");
        setExpirationInMinutes(60 * 24 * 14);
    }

    private static RequestCache _instance = null;
    /**
     * Lazily creates one shared instance on the application context; synchronized so concurrent
     * first calls create only one.
     */
    public static synchronized RequestCache instance() {
        if(_instance == null) _instance = new RequestCache(DHotelApplication.getContext());
        return _instance;
    }

    public CachedResponse find(String controller, String params) {
        String key = getKey(controller, params);

        byte[] data = get(key);
        if(data == null) return null;

        String response = new String(data);
        // The limit of 2 splits only at the first "::", so a body containing "::" survives; for
        // "120::{\"a\":1}" the time is 120 and the body is the JSON. A non-numeric prefix makes
        // Long.valueOf throw NumberFormatException.
        String[] pieces = response.split("::", 2);
        if(pieces.length < 2) return null;

        return new CachedResponse(pieces[1], Long.valueOf(pieces[0]));
    }

    protected String getKey(String controller, String params) {
        return String.format("%s::%s", controller, params);
    }

    public void insert(String controller, String params, String response) {
        // creation time is stored in seconds, as CachedResponse.age() expects
        response = String.format("%d::%s", System.currentTimeMillis()/1000, response);
        String key = getKey(controller, params);
        put(key, response.getBytes());
    }
}
