/*
 * Static holders only: Updater's constructor is private too, so update is reached as
 * SsidHelper.Updater.update, on the thread that calls it.
 */
package com.solrovia.wifimaster.lib.util;

import android.app.Activity;

/**
 * Shows an access point's SSID on a screen.
 */
public final class SsidHelper {

	private SsidHelper() {
	}

	public static final class Updater {

		private Updater() {
		}

		/**
		 * The SSID becomes the activity's title.
		 */
		public static void update(Activity activity, String ssid) {
			activity.setTitle(ssid);
		}
	}
}
