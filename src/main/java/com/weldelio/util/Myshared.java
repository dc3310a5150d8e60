/*
 * Reads, writes and removes single string values in the private "DHotel" SharedPreferences file
 * through the application's context, so no Activity is needed.
 */
package com.weldelio.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.weldelio.DHotelApplication;

/**
 * String settings in the app's "DHotel" preferences, read through the application context.
 */
public class Myshared {

	private static final String PREFERENCES = "DHotel";

	public Myshared() {
	}

	public static String getString(String key, String defValue) {
		SharedPreferences sp = DHotelApplication.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		return sp.getString(key, defValue);
	}

	public static void saveData(String key, String value) {
		SharedPreferences sp = DHotelApplication.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(key, value);
		// commit writes before returning, so it blocks the calling thread until the write
		// finishes.
		editor.commit();
	}

	public static void removeData(String key) {
		SharedPreferences sp = DHotelApplication.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(key);
		// Removing a key that is not there changes nothing.
		editor.commit();
	}
}
