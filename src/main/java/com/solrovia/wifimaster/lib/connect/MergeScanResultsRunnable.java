/*
 * Merges one scan into connectList instead of rebuilding it. Each result with a non-empty SSID
 * becomes an AccessPoint and only the strongest per SSID is kept. Keys new to the list pick up
 * saved state from WifiInfoDao. Entries whose key is missing from this scan's backupList are then
 * removed before the adapter refreshes.
 */
package com.solrovia.wifimaster.lib.connect;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.text.TextUtils;

import com.solrovia.wifimaster.lib.db.WifiInfoDao;
import com.solrovia.wifimaster.lib.connect.model.AccessPoint;
import com.solrovia.wifimaster.lib.password.WifiConnector;
import com.solrovia.wifimaster.lib.util.ThreadHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Main-thread merge of one scan into connectList without clearing it. backupList collects this
 * scan's entries, one per SSID, and decides which entries are kept.
 */
final class MergeScanResultsRunnable implements Runnable {
	private MergeScanListener outer;
	private final List<ScanResult> results;

	MergeScanResultsRunnable(MergeScanListener outer, List<ScanResult> results) {
		this.outer = outer;
		this.results = results;
	}

	@Override
	public final void run() {
		// Maps each SSID to the entry kept so far in this scan. It is local, so the one-per-SSID
		// rule applies only within a single scan.
		Map<String, AccessPoint> wifiMap = new HashMap<>();
		// Cleared so it holds only this scan's kept entries, which the pruning pass below depends
		// on.
		outer.owner.backupList.clear();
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
				Map<String, WifiConfiguration> localConfigs = WifiConnector.getInstance(outer.owner.context).getConfiguredNetworkMap();
				// Type 3 marks a secured network (key type not 0) whose SSID has a saved
				// configuration on the device; every other result starts as type 0.
				if (localConfigs != null
						&& localConfigs.get(accessPoint.getSsid()) != null
						&& accessPoint.getKeyType() != 0) {
					accessPoint.setType(3);
				} else {
					accessPoint.setType(0);
				}
				// Keep only the strongest access point per SSID
				AccessPoint existing = wifiMap.get(accessPoint.getSsid());
				// A stronger duplicate replaces the weaker entry in both lists and is then merged
				// below as the first result of its SSID.
				if (existing != null && existing.getLevel() < accessPoint.getLevel()) {
					outer.owner.connectList.remove(existing.getNetworkKey());
					outer.owner.backupList.remove(existing.getNetworkKey());
					existing = null;
				}
				if (existing == null) {
					// A key new to connectList is filled from WifiInfoDao. A key already present
					// is overwritten only when the listed entry's type is not 1, so a type 1 entry
					// keeps its object.
					if (outer.owner.connectList.getItemByKey(accessPoint.getNetworkKey()) == null) {
						AccessPoint localAp = WifiInfoDao.load(accessPoint.getNetworkKey());
						if (localAp != null) {
							localAp.setIgnoredFlag(true);
							accessPoint.setState(localAp.getState());
							// Only a stored type 1 overrides the scan-derived type; any other
							// stored type leaves the 0 or 3 set above.
							if (localAp.getType() == 1) {
								accessPoint.setType(localAp.getType());
							}
							accessPoint.setTimestamp(localAp.getTimestamp());
							accessPoint.setRetryCount(localAp.getRetryCount());
							if (localAp.getPwdList() != null && localAp.getPwdList().size() > 0) {
								accessPoint.mergePwdList(localAp.getPwdList());
							}
						}
						outer.owner.connectList.put(accessPoint.getNetworkKey(), accessPoint);
					} else if (outer.owner.connectList.getItemByKey(accessPoint.getNetworkKey()).getType() != 1) {
						outer.owner.connectList.put(accessPoint.getNetworkKey(), accessPoint);
					}
					// Added here even when connectList kept its type 1 entry, so that entry
					// survives the pruning below.
					outer.owner.backupList.put(accessPoint.getNetworkKey(), accessPoint);
					wifiMap.put(accessPoint.getSsid(), accessPoint);
				}
			}
		}
		wifiMap.clear();
		outer.owner.connectList.refresh();
		// Drop entries that are no longer in the latest scan
		Iterator<AccessPoint> iterator2 = outer.owner.connectList.getItems().iterator();
		while (iterator2.hasNext()) {
			AccessPoint accessPoint = iterator2.next();
			if (outer.owner.backupList.getItemByKey(accessPoint.getNetworkKey()) == null) {
				outer.owner.connectList.remove(accessPoint.getNetworkKey());
			}
		}
		outer.owner.refreshList();
	}
}
