/*
 * Background work goes to one lazily created worker thread in the order it is submitted, and
 * main-thread work is posted to the main looper. getScanKeyType maps a scan result's capabilities
 * to an integer code.
 */
package com.solrovia.wifimaster.lib.util;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One worker thread for background jobs, posting to the main looper, and the key type of a scan
 * result.
 */
public final class ThreadHelper {
	/**
	 * Null until the first start(); after that it is never replaced or shut down.
	 */
	private static ExecutorService worker;

	private ThreadHelper() {
	}

	/**
	 * Nothing is kept from the context: start() makes the worker and main-thread posts go to
	 * the process's main looper.
	 */
	public static void init(Context ctx) {
	}

	/**
	 * synchronized, so two threads that call it first at the same moment cannot create two
	 * executors.
	 */
	public static synchronized void start() {
		if (worker == null) {
			worker = Executors.newSingleThreadExecutor(r -> {
				Thread thread = new Thread(r, "ThreadHelper-worker");
				// A daemon thread does not keep the JVM alive at exit.
				thread.setDaemon(true);
				return thread;
			});
		}
	}

	public static void runInBackground(Runnable runnable) {
		start();
		worker.execute(runnable);
	}

	public static void runOnMainThread(Runnable runnable) {
		// Always posts, even from the main thread, so the runnable runs after the caller returns.
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/**
	 * Posts to the main looper, where list views may be touched.
	 */
	public static void execute(Runnable runnable) {
		runOnMainThread(runnable);
	}

	/**
	 * 0 open, 1 WEP, 2 WPA/WPA2-PSK, 3 EAP, read from the capabilities string.
	 */
	public static int getScanKeyType(ScanResult result) {
		String capabilities = result.capabilities == null ? "" : result.capabilities;
		// WEP is tested before PSK, and PSK before EAP. So "[WPA2-PSK-CCMP][ESS]" gives 2,
		// "[WPA2-EAP-CCMP]" gives 3, and "[ESS]" or null gives 0.
		if (capabilities.contains("WEP")) {
			return 1;
		} else if (capabilities.contains("PSK")) {
			return 2;
		} else if (capabilities.contains("EAP")) {
			return 3;
		}
		return 0;
	}
}
