/*
 * Static wrappers over ConnectivityManager, the package manager and Environment, so callers get
 * plain booleans and values without handling the system services themselves.
 */
package com.solrovia.wifimaster.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;

/**
 * Network state, starting intents and the external storage location.
 */
public final class IntentUtils {

	private IntentUtils() {
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when the service is missing or there is no active network; both callers below treat
		// null as false.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// isAvailable only reports that connectivity is possible; isConnected, below, needs an
		// established connection.
		return info != null && info.isAvailable();
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * Starts the intent when an activity resolves it; a context that is not an activity starts it
	 * in a new task.
	 */
	public static boolean canStart(Context context, Intent intent) {
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			return false;
		}
		if (!(context instanceof Activity)) {
			// Starting an activity from a context that is not an activity needs
			// FLAG_ACTIVITY_NEW_TASK, or the platform throws. The flag is added to the caller's
			// own intent.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		return true;
	}

	public static String getExternalStorageState() {
		return Environment.getExternalStorageState();
	}

	public static File getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory();
	}
}
