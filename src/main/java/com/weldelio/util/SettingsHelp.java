/*
 * Persists the selected shop, city and province in the "citysettings" preferences and mirrors them
 * in LogoActivity's static fields. saveShopMsg writes both at once, and initshopdata copies the
 * stored values back into the statics, which is how they get values in a fresh process. Missing
 * ids read as "0" and missing names as "".
 */
package com.weldelio.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.weldelio.activity.LogoActivity;

public class SettingsHelp {

	private static final String PREFERENCES_SHOP = "citysettings";
	private static final String SHOPID = "shopid";
	private static final String CITYID = "cityid";
	private static final String PROVINCEID = "provinceid";
	private static final String SHOPNAME = "shopname";
	private static final String CITYNAME = "cityname";

	public static void saveShopMsg(Context context, String shopid,
			String cityid, String provinceid, String shopname, String cityname) {
		
		// Null or empty ids are stored as "0" so they match the getters' defaults; the two names
		// are stored as given.
		if (shopid == null || "".equals(shopid)) {
			shopid = "0";
		}
		if (cityid == null || "".equals(cityid)) {
			cityid = "0";
		}
		if (provinceid == null || "".equals(provinceid)) {
			provinceid = "0";
		}
		LogoActivity.shopid = shopid ;
		LogoActivity.cityid = cityid ;
		LogoActivity.provinceid = provinceid ;
		LogoActivity.shopname = shopname ;
		LogoActivity.cityname = cityname ;
		
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_SHOP, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(SHOPID, shopid);
		editor.putString(CITYID, cityid);
		editor.putString(PROVINCEID, provinceid);
		editor.putString(SHOPNAME, shopname);
		editor.putString(CITYNAME, cityname);
		// commit writes synchronously on the calling thread, and its boolean result is not
		// checked.
		editor.commit();

	}

	public static String getshopid(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_SHOP, Context.MODE_PRIVATE);
		return sp.getString(SHOPID, "0");
	}

	public static String getcityid(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_SHOP, Context.MODE_PRIVATE);
		return sp.getString(CITYID, "0");
	}

	public static String getprovinceid(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_SHOP, Context.MODE_PRIVATE);
		return sp.getString(PROVINCEID, "0");
	}
	
	public static String getshopName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_SHOP, Context.MODE_PRIVATE);
		return sp.getString(SHOPNAME, "");
	}

	public static String getcityName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_SHOP, Context.MODE_PRIVATE);
		return sp.getString(CITYNAME, "");
	}
	
	/**
	 * Call this before reading the LogoActivity fields in a fresh process; each getter opens the
	 * same preferences file.
	 */
	public static void initshopdata(Context context) {
		LogoActivity.shopid = getshopid(context);
		LogoActivity.cityid = getcityid(context);
		LogoActivity.provinceid = getprovinceid(context);
		LogoActivity.shopname = getshopName(context);
		LogoActivity.cityname = getcityName(context);
		
	}
}
