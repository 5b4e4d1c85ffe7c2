/*
 * Static helpers shared by the test classes: they build ScanResult values, run the main looper and
 * poll conditions. A shadow also gives calculateSignalLevel graded results.
 */
package com.solrovia.wifimaster.lib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

/** The device's part in the tests: scan results, the main looper and signal levels. */
public final class DeviceFixture {
	private DeviceFixture() {
	}

	/** Robolectric's calculateSignalLevel gives every rssi one level; this is the platform's scale. */
	@Implements(WifiManager.class)
	public static class SignalLevelShadow extends ShadowWifiManager {
		@Implementation
		protected static int calculateSignalLevel(int rssi, int numLevels) {
			// Example with five levels: -50 gives 50*4/45 = 4, -80 gives 80/45 = 1, and anything
			// at or below -100 clamps to 0.
			return Math.max(0, Math.min(numLevels - 1, (rssi + 100) * (numLevels - 1) / 45));
		}
	}

	public static ScanResult scan(String ssid, String bssid, String capabilities, int level) {
		ScanResult result = new ScanResult();
		result.SSID = ssid;
		result.BSSID = bssid;
		result.capabilities = capabilities;
		result.level = level;
		return result;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for at most five seconds. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		// The condition is checked before any idling, so one that already holds returns at once.
		// The sleep gives background threads time between checks.
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			Thread.sleep(20);
		}
	}
}
