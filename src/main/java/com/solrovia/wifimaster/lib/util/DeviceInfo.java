/*
 * Process-wide string fields with no accessors and no locking: any code may overwrite one at any
 * time, and a reader gets whatever value was last written.
 */
package com.solrovia.wifimaster.lib.util;

/**
 * The device and host-app values sent with every request (see HttpRequestor.buildCommonParams);
 * AppHelper.init fills them. Empty until then.
 */
public final class DeviceInfo {
	/** Device id: Settings.Secure.ANDROID_ID. */
	public static String imei = "";
	/** Host package name. */
	public static String pid = "";
	/** Host version name. */
	public static String sv = "";
	/** Host version code. */
	public static String xsv = "";
	/** Android release. */
	public static String osv = "";
	/** Device model. */
	public static String dm = "";
	/** Channel: the package that installed the host app. */
	public static String chl = "";
	/** Active network type name. */
	public static String nt = "";
	/** Locale language. */
	public static String lan = "";

	/**
	 * The private constructor keeps the holder from being created; only its static fields are ever
	 * used.
	 */
	private DeviceInfo() {
	}
}
