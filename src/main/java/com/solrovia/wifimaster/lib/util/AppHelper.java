/*
 * Fills the static DeviceInfo fields from the system on each init call, using secure settings, the
 * package manager, build constants, the active network and the default locale. Every value is a
 * snapshot taken at call time.
 */
package com.solrovia.wifimaster.lib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

/**
 * Reads the device and host-app values into DeviceInfo.
 */
public final class AppHelper {

	private AppHelper() {
	}

	public static void init(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// Null results from the system become empty strings, here and for the installer and
		// network type.
		DeviceInfo.imei = androidId == null ? "" : androidId;
		DeviceInfo.pid = context.getPackageName();
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			DeviceInfo.sv = info.versionName == null ? "" : info.versionName;
			DeviceInfo.xsv = String.valueOf(info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			// When the package lookup fails, sv and xsv keep whatever they held before.
			e.printStackTrace();
		}
		DeviceInfo.osv = Build.VERSION.RELEASE;
		DeviceInfo.dm = Build.MODEL;
		String installer = pm.getInstallerPackageName(context.getPackageName());
		DeviceInfo.chl = installer == null ? "" : installer;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network, or no connectivity service, leaves nt empty.
		NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
		String networkType = network == null ? null : network.getTypeName();
		DeviceInfo.nt = networkType == null ? "" : networkType;
		DeviceInfo.lan = Locale.getDefault().getLanguage();
	}
}
