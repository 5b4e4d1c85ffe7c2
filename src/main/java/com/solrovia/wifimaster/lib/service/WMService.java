/*
 * Keeps a self-rescheduling task on the main looper while the service is started. Each run checks
 * the FULL_VERSION_CLICK preference, starts the background full-edition download when it is set,
 * and posts itself again one POLL_INTERVAL later. Static flags, shared by the service and the
 * static enable/disable methods, decide whether the task is queued.
 */
package com.solrovia.wifimaster.lib.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.solrovia.wifidata.WifiDataUtil;
import com.solrovia.wifimaster.lib.MoboWiFiLib;
import com.solrovia.wifimaster.lib.event.Config;
import com.solrovia.wifimaster.lib.util.FullVersionUtils;

/**
 * Background service of the library. While polling is on it checks once an hour, on the main
 * looper, for the full edition the user has asked for (FULL_VERSION_CLICK), through the background
 * path of FullVersionUtils.downloadFullVersion: download, then an install notification.
 */
public class WMService extends Service {

	private static final long POLL_INTERVAL = Config.hour;

	private static final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Off after MoboWiFiLib.stopBg until reStartBg; a service restart does not turn it back on.
	 */
	private static boolean enabled = true;

	private static boolean running = false;

	private static final Runnable pollTask = new Runnable() {
		@Override
		public void run() {
			if (WifiDataUtil.getPrefBoolean(MoboWiFiLib.mCtx, "FULL_VERSION_CLICK")) {
				FullVersionUtils.downloadFullVersion(false);
			}
			// The task reschedules itself on every run; only stopPolling ends the chain, by
			// removing the pending post.
			handler.postDelayed(this, POLL_INTERVAL);
		}
	};

	private static void startPolling() {
		// running stops a second onStartCommand from queueing a second chain. The first run
		// happens at once, not after an interval.
		if (enabled && !running) {
			running = true;
			handler.post(pollTask);
		}
	}

	private static void stopPolling() {
		running = false;
		handler.removeCallbacks(pollTask);
	}

	public static void enablePolling() {
		enabled = true;
		startPolling();
	}

	public static void disablePolling() {
		enabled = false;
		stopPolling();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startPolling();
		// The system may restart the service, and the restart goes through startPolling, which
		// still respects enabled.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		stopPolling();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
