/*
 * Time units in milliseconds, with month fixed at 30 days (2,592,000,000 ms), plus an app
 * directory under external storage.
 */
package com.solrovia.wifimaster.lib.event;

import android.os.Environment;

public final class Config {

	public static long second = 1000;
	public static long minute = 60 * second;
	public static long hour = 60 * minute;
	public static long day = 24 * hour;
	public static long month = 30 * day;
	
	private static String rootDir = Environment.getExternalStorageDirectory()
	+ "/mobowifi";
	
	//app目录
	public static String appsDir = rootDir+"/libapps/";
}
