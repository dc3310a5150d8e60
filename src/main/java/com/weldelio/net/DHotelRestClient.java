/*
 * Static front for one shared AsyncHttpClient through which every post goes. The static
 * initializer installs the persistent cookie store and a fixed pool of five threads, and obtains a
 * LocationManager only when the device reports network location. post records url and params on
 * the handler for caching, maps the short endpoint name to a full URL with getAbsoluteUrl, and
 * adds device and app identity fields with augmentParams before sending. The initializer relies on
 * DHotelApplication.getContext() returning a usable context when this class is first loaded.
 */
package com.weldelio.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.weldelio.DHotelApplication;
import com.weldelio.util.Utils;
import com.loopj.android.http.AsyncHttpClient;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class DHotelRestClient {

    /**
     * Endpoint names resolve under BASE_URL + "app/", except statevent, which resolves under
     * STAT_URL.
     */
    public static String BASE_URL = "https://api.hotel-app.example/";
    public static String STAT_URL = "https://stat.hotel-app.example/";
    /**
     * One client for the whole app, so the cookie store, thread pool and user agent set here apply
     * to every request.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    private static ThreadPoolExecutor cacheThreadPool;
    private static final String TAG = "DHotelRestClient";
    /**
     * Has the same value as SHARE, so both resolve to share.do.
     */
    public static final String SMSSHARE = "share";

    /**
     * These are the short names passed as the url argument of post and resolved in getAbsoluteUrl.
     */
    public static final String INIT = "init";
    public static final String UPDATE = "updateversion";
    public static final String PRODUCTLIST = "productlist";
    public static final String ACTIVITY = "activity";
    public static final String SHARE = "share";
    public static final String GETPRODUCTGROUPLIST = "getproductgrouplist";
    public static final String SHOWPRODUCTINFO = "showproductinfo";
    /**
     * GETMSG and GETMSGLIST hold the same value and resolve to the same endpoint.
     */
    public static final String GETMSG = "getmsglist";
    public static final String SHOWDYDINFO = "showdydinfo";
    public static final String GETPROVINCELIST = "getprovincelist";
    public static final String GETCORPINFODETAIL = "getcorpInfodetail";
    public static final String GETCITYLIST = "getcitylist";
    public static final String GETSHOPLIST = "getshoplist";
    public static final String GETCATEGORYLIST = "getcategorylist";
    public static final String GETPRODUCTLIST = "getproductlist";
    public static final String GETFAVORITESLIST = "getfavoriteslist";
    public static final String REMOVEFAVORITE = "removefavorite";
    public static final String GETMSGLIST = "getmsglist";
    public static final String GETBUSINESSLIST = "getbusinesslist";
    public static final String GETACTIVELIST = "getactivelist";
    public static final String SHOWACTIVE = "showactive";
    public static final String SAVEFAVORITE = "savefavorite";
    public static final String SHOWBUSINESSINFO = "showbusinessinfo";
    public static final String SHOWMENU = "showmenu";
    public static final String GETPAGELIST = "getpagelist";
    public static final String SHOWPAGEINFO = "showpageinfo";
    public static final String GETPAGECATEGORYLIST = "getpagecategorylist";
    public static final String SAVELEAVEWORD = "saveleaveword";
    public static final String GETLEAVEWORDLIST = "getleavewordlist";
    public static final String SHOWRESERVE = "showreserve";
    public static final String SAVERESERVE = "savereserve";
    public static final String RESERVEINFO = "reserveinfo";
    public static final String GETCONSULTATIONLIST = "getconsultationlist";
    public static final String GETCONSULTATIONINFO = "getconsultationinfo";
    public static final String ADDCONSULTATION = "addconsultation";

    /**
     * Assigned only in augmentParams, on the first lookup that returns a location.
     */
    private static Location lastLocation;
    private static LocationManager locationManager;
    private static LocationListener locationListener;

    static {
        client.setCookieStore(new DHotelPersistentCookieStore(DHotelApplication
                .getContext()));
        // Executors.newFixedThreadPool returns a ThreadPoolExecutor, so the cast holds; this pool
        // runs all client requests.
        cacheThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(5);
        client.setThreadPool(cacheThreadPool);

        Context context = DHotelApplication.getContext();
        // Without network location support locationManager stays null and no xylocation parameter
        // is ever added.
        if (context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_LOCATION_NETWORK)) {
            locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
        }
    }

    private static DHotelRequestParams augmentParams(String url,
                                                     DHotelRequestParams params) {
        // A null params is replaced so identity fields can still be added; the handler keeps the
        // null it got from setExtraData, so its cache key stays empty.
        if (params == null) {
            params = new DHotelRequestParams();
        }
        Utils.getNumFromTel();
        // The shared client's user agent is overwritten with the network type on every call.
        client.setUserAgent(Utils.network_type);
        // statevent requests carry only tenantid, clientid and imei; every other endpoint gets the
        // full device profile below.
        if ("statevent".equals(url)) {
            params.put("tenantid", Utils.channel);
            params.put("clientid", Utils.uid);
            params.put("imei", Utils.imei);
        } else {
            params.put("imei", Utils.imei);
            params.put("imsi", Utils.imsi);
            params.put("clientid", Utils.uid);
            params.put("tenantid", Utils.channel);
            Utils.Log("food", "clientid = " + Utils.uid + " tenantid = " + Utils.channel);
            params.put("apkversion", Utils.cversion);
            params.put("packagename", Utils.packagename);
            params.put("networking", Utils.network_type);
            params.put("device", Utils.device);
            params.put("manufacturer", Utils.manufacturer);
            params.put("sysversion", Utils.version_release);
            params.put("systype", "android");
            params.put("operators", Utils.operator);
            params.put("resolution", Utils.screen);
            params.put("mac", Utils.mac);
            params.put("appname", Utils.Utf8URLencode(Utils.appname));
            params.put("signature", Utils.signature);
            params.put("unpackid", Utils.unpackid);

            // 添加坐标
            if (locationManager != null) {
                // The last known location is read once and then reused; later calls do not query
                // the provider again.
                if (lastLocation == null) {
                    lastLocation = locationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if (lastLocation != null) {
                    // Sent longitude first, then latitude, joined by a comma, e.g. "116.4,39.9".
                    params.put("xylocation", lastLocation.getLongitude() + ","
                            + lastLocation.getLatitude());
                }
            }
        }

        return params;
    }

    /**
     * The true argument also interrupts requests for this context that are already running.
     */
    public static void cancelRequests(Context context) {
        client.cancelRequests(context, true);
    }

    /**
     * init, statevent and updateversion map to fixed full paths and return at once without
     * logging; every other listed name becomes name.do under BASE_URL + "app/" and is logged; any
     * unlisted value, such as a full URL, is returned unchanged.
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        String url = relativeUrl;
        if (INIT.equals(relativeUrl)) {
            url = BASE_URL + "app/init.do";
            return url;
        } else if ("statevent".equals(relativeUrl)) {
            url = STAT_URL + "app/statevent.do";
            return url;
        } else if (PRODUCTLIST.equals(relativeUrl)) {
            relativeUrl = "productlist.do";
        } else if (ACTIVITY.equals(relativeUrl)) {
            relativeUrl = "activity.do";
        } else if (SHARE.equals(relativeUrl)) {
            relativeUrl = "share.do";
        } else if (GETPRODUCTGROUPLIST.equals(relativeUrl)) {
            relativeUrl = "getproductgrouplist.do";
        } else if (SHOWPRODUCTINFO.equals(relativeUrl)) {
            relativeUrl = "showproductinfo.do";
        } else if (GETMSG.equals(relativeUrl)) {
            relativeUrl = "getmsglist.do";
        } else if (SHOWDYDINFO.equals(relativeUrl)) {
            relativeUrl = "showdydinfo.do";
        } else if (GETPROVINCELIST.equals(relativeUrl)) {
            relativeUrl = "getprovincelist.do";
        } else if (GETCORPINFODETAIL.equals(relativeUrl)) {
            relativeUrl = "getcorpInfodetail.do";
        } else if (GETCITYLIST.equals(relativeUrl)) {
            relativeUrl = "getcitylist.do";
        } else if (GETSHOPLIST.equals(relativeUrl)) {
            relativeUrl = "getshoplist.do";
        } else if (GETCATEGORYLIST.equals(relativeUrl)) {
            relativeUrl = "getcategorylist.do";
        } else if (GETPRODUCTLIST.equals(relativeUrl)) {
            relativeUrl = "getproductlist.do";
        } else if (GETFAVORITESLIST.equals(relativeUrl)) {
            relativeUrl = "getfavoriteslist.do";
        } else if (REMOVEFAVORITE.equals(relativeUrl)) {
            relativeUrl = "removefavorite.do";
        } else if (GETMSGLIST.equals(relativeUrl)) {
            relativeUrl = "getmsglist.do";
        } else if (UPDATE.equals(relativeUrl)) {
            url = BASE_URL + "app/updateversion.do";
            return url;
        } else if (GETBUSINESSLIST.equals(relativeUrl)) {
            relativeUrl = "getbusinesslist.do";
        } else if (GETACTIVELIST.equals(relativeUrl)) {
            relativeUrl = "getactivelist.do";
        } else if (SHOWACTIVE.equals(relativeUrl)) {
            relativeUrl = "showactive.do";
        } else if (SAVEFAVORITE.equals(relativeUrl)) {
            relativeUrl = "savefavorite.do";
        } else if (SHOWBUSINESSINFO.equals(relativeUrl)) {
            relativeUrl = "showbusinessinfo.do";
        } else if (SHOWMENU.equals(relativeUrl)) {
            relativeUrl = "showmenu.do";
        } else if (GETPAGELIST.equals(relativeUrl)) {
            relativeUrl = "getpagelist.do";
        } else if (SHOWPAGEINFO.equals(relativeUrl)) {
            relativeUrl = "showpageinfo.do";
        } else if (GETPAGECATEGORYLIST.equals(relativeUrl)) {
            relativeUrl = "getpagecategorylist.do";
        } else if (SAVELEAVEWORD.equals(relativeUrl)) {
            relativeUrl = "saveleaveword.do";
        } else if (GETLEAVEWORDLIST.equals(relativeUrl)) {
            relativeUrl = "getleavewordlist.do";
        } else if (SHARE.equals(relativeUrl)) {
            relativeUrl = "share.do";
        } else if (SHOWRESERVE.equals(relativeUrl)) {
            relativeUrl = "showreserve.do";
        } else if (SAVERESERVE.equals(relativeUrl)) {
            relativeUrl = "savereserve.do";
        } else if (RESERVEINFO.equals(relativeUrl)) {
            relativeUrl = "reserveinfo.do";
        } else if (GETCONSULTATIONLIST.equals(relativeUrl)) {
            relativeUrl = "getconsultationlist.do";
        } else if (GETCONSULTATIONINFO.equals(relativeUrl)) {
            relativeUrl = "getconsultationinfo.do";
        } else if (ADDCONSULTATION.equals(relativeUrl)) {
            relativeUrl = "addconsultation.do";
        } else {
            // Unrecognised names are returned as given, so a complete URL passes straight through.
            return url;
        }

        // For example "getcitylist" becomes BASE_URL + "app/getcitylist.do".
        url = BASE_URL + "app/" + relativeUrl;
        Utils.Log("url", url);
        return url;
    }

    public static void post(Context context, String url,
                            DHotelRequestParams params) {
        // The request is sent with a null handler, so no callbacks run and nothing is cached.
        DHotelRestClient.post(context, url, params, null);
    }

    public static void post(Context context, String url,
                            DHotelRequestParams params, DHotelResponseHandler responseHandler) {

        // setExtraData receives the short name and the caller's params as passed, before
        // augmentParams adds identity fields.
        if (responseHandler != null) {
            responseHandler.setExtraData(url, params);
        }
        // Both getAbsoluteUrl and augmentParams get the short name, so their statevent checks
        // agree.
        client.post(context, getAbsoluteUrl(url), augmentParams(url, params),
                responseHandler);
    }

    public static void post(Context context, String url,
                            DHotelResponseHandler responseHandler) {
        // Sends with params left null, so augmentParams builds a fresh set containing only
        // identity fields.
        post(context, url, null, responseHandler);
    }


}
