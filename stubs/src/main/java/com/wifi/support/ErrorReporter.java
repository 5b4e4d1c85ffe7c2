package com.wifi.support;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the outside support library's error-report service, which sent a report to its
 * server (the library reports a missing device id this way). This one does no network work: it
 * logs that a report was made.
 */
public final class ErrorReporter {
	private static final String TAG = "ErrorReporter";
	private static ErrorReporter instance;

	private final Context context;

	private ErrorReporter(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ErrorReporter getInstance(Context context) {
		if (instance == null) {
			instance = new ErrorReporter(context);
		}
		return instance;
	}

	public void report() {
		Log.w(TAG, "error report made for " + context.getPackageName());
	}
}
