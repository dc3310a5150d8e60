/*
 * Loads key-value settings from the raw resource configure into a new Properties object on every
 * call.
 */
package com.weldelio.util;

import android.content.Context;

import com.weldelio.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads res/raw/configure.properties. A read failure gives the properties loaded so far.
 */
public class ReadConfigurations {

	public static Properties loadProperties(Context context) {
		Properties properties = new Properties();
		InputStream in = null;
		try {
			in = context.getResources().openRawResource(R.raw.configure);
			properties.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// in stays null when openRawResource threw, so close is skipped.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return properties;
	}
}
