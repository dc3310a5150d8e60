/*
 * Loads four integer settings from the application's properties into shared static fields; they
 * read 0 until getConfigures runs.
 */
package com.weldelio.model;

import android.content.Context;

import com.weldelio.DHotelApplication;
import com.weldelio.util.ReadConfigurations;

import java.util.Properties;

public class Configures {
	public static int prodcuttype = 0;
	public static int industrytype = 0;
	public static int receiveMessageType = 0;
	public static int delay = 0;

	public static synchronized void getConfigures() {
		Context context = DHotelApplication.getContext();
		// A missing key throws NullPointerException at trim and a non-numeric value throws
		// NumberFormatException, leaving the later fields at their previous values.
		Properties properties = ReadConfigurations.loadProperties(context);
		prodcuttype = Integer.parseInt(properties.getProperty("prodcuttype")
				.trim());
		industrytype = Integer.parseInt(properties
				.getProperty("industrytype").trim());
		receiveMessageType = Integer.parseInt(properties.getProperty(
				"receiveMessageType").trim());
		delay = Integer.parseInt(properties.getProperty("delay").trim());
	}
}
