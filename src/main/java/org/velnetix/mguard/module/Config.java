/*
 * Holds the app-wide constants: preference and database names, server endpoints, local storage
 * paths, distance factors and the string keys used for location service intents. Other classes
 * read these static fields directly, and most of them are not final, so they can be reassigned at
 * runtime.
 */
package org.velnetix.mguard.module;

import android.os.Environment;

public class Config {
	// param(public)
	public static String XML_NAME = "";
	public static String DB_NAME = "";
	public static String DB_TABLE_NAME = "";
	/**
	 * Endpoints are built by appending LIST, DATA, SHARE or PIC to this value, so it must end with
	 * a slash.
	 */
	public static String SERVERDOMAIN = "https://server.example/mguard/";
	public static String LIST = "serv_reg_list";
	public static String DATA = "serv_data";
	public static String SHARE = "serv_map";
	public static String PIC = "serv_pic";
	public static String AD = "ad.jsp";
	public static String ABOAHOME = "http://home.example";
	/**
	 * Evaluated once, when the class loads, from the external storage root; both paths point into
	 * the same mguard folder.
	 */
	public static String DBFILE = Environment.getExternalStorageDirectory().getAbsolutePath()+"/mguard/mguard.db";
	public static String PHOTODIR = Environment.getExternalStorageDirectory().getAbsolutePath()+"/mguard/";
	/**
	 * Multiply a degree difference by these factors to get kilometres; for example, 0.01 degrees
	 * of latitude times 111.32 gives about 1.11 km.
	 */
	public static final Double LAT_TO_KM = 111.32;
	public static final Double LNG_TO_KM = 102.47;
	public static int QUERYMAX = 2000;
	// intent
	public static String LOCATION_GETSERVICE = "ABAOLCSV";
	public static String LOCATION_TRACEMODE = "TRACE";
	public static String LOCATION_SETMODE= "setMode";
	public static String LOCATION_GETMODE= "getMode";
	public static String LOCATION_GETLOCATION= "getLocation";
	public static String LOCATION_GETADDRESS = "getAddress";
	public static String LOCATION_GETAREA = "getArea";
	public static String LOCATION_GETPROVIDER = "getProvider";
}
