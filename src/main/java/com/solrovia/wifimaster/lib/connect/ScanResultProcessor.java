/*
 * Clears connectList and refills it from one list of scan results. Each result with a non-empty
 * SSID becomes an AccessPoint: type 3 for a secured network with a saved configuration, otherwise
 * type 0. A local SSID map keeps only the strongest entry. Passwords are then queried for the
 * whole list.
 */
package com.solrovia.wifimaster.lib.connect;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;

import com.solrovia.wifimaster.lib.connect.model.AccessPoint;
import com.solrovia.wifimaster.lib.password.WifiConnector;
import com.solrovia.wifimaster.lib.util.ThreadHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Main-thread job: rebuilds connectList from one scan, keeping one entry per SSID, then queries
 * passwords for the whole list.
 */
final class ScanResultProcessor implements Runnable {
	ScanListener outer;
	private final List<ScanResult> results;
	private final boolean refreshAfter;

	ScanResultProcessor(ScanListener outer, List<ScanResult> results, boolean refreshAfter) {
		this.outer = outer;
		this.results = results;
		this.refreshAfter = refreshAfter;
	}

	@Override
	public final void run() {
		// Because the list is cleared first, state held by old entries is not carried over, and
		// nothing is loaded from WifiInfoDao here, unlike in MergeScanResultsRunnable.
		outer.owner.connectList.clear();
		Map<String, AccessPoint> wifiMap = new HashMap<>();
		Iterator<ScanResult> iterator = results.iterator();
		while (iterator.hasNext()) {
			ScanResult result = iterator.next();
			if (!TextUtils.isEmpty(result.SSID)) {
				AccessPoint accessPoint = new AccessPoint();
				accessPoint.setSsid(result.SSID);
				accessPoint.setRssi(result.level);
				accessPoint.setBssid(result.BSSID.toUpperCase());
				accessPoint.setKeyTypeCode(String.valueOf(ThreadHelper.getScanKeyType(result)));
				accessPoint.setKeyName(result.capabilities);
				Map<String, WifiConfiguration> configuredNetworkMap = WifiConnector
						.getInstance(outer.owner.context).getConfiguredNetworkMap();
				if (configuredNetworkMap != null
						&& configuredNetworkMap.get(accessPoint.getSsid()) != null
						&& accessPoint.getKeyType() != 0) {
					accessPoint.setType(3);
				} else {
					accessPoint.setType(0);
				}
				// Keep only the strongest access point per SSID
				AccessPoint existing = wifiMap.get(accessPoint.getSsid());
				if (existing != null) {
					// Only a strictly higher level replaces the kept entry. For levels 2 then 2
					// the first stays; for 2 then 3 the second replaces it in both connectList and
					// wifiMap.
					if (existing.getLevel() < accessPoint.getLevel()) {
						outer.owner.connectList.remove(existing.getNetworkKey());
						outer.owner.connectList.put(accessPoint.getNetworkKey(), accessPoint);
						wifiMap.put(accessPoint.getSsid(), accessPoint);
					}
				} else {
					outer.owner.connectList.put(accessPoint.getNetworkKey(), accessPoint);
					wifiMap.put(accessPoint.getSsid(), accessPoint);
				}
			}
		}
		wifiMap.clear();
		if (refreshAfter) {
			outer.owner.refreshList();
		}
		// refreshAfter is passed on to ScanFinishCallback, so with it set the list refreshes once
		// here and once more when the password query returns a result.
		WifiConnector.getInstance(outer.owner.context).queryPasswords(outer.owner.context, outer.owner.connectList,
				new ScanFinishCallback(this, refreshAfter), true);
	}
}
