package com.solrovia.wifimaster.lib.connect;

import android.net.wifi.ScanResult;

import com.solrovia.wifimaster.lib.util.ThreadHelper;
import com.solrovia.wifimaster.lib.wifiscan.callback.ScanCallback;

import java.util.List;

/**
 * Scan callback that merges into the current list on the main thread. A failed scan leaves the
 * list unchanged.
 */
final class MergeScanListener implements ScanCallback {
	final WifiConnectAdapter owner;

	MergeScanListener(WifiConnectAdapter outer) {
		this.owner = outer;
	}

	@Override
	public final void onResults(List<ScanResult> results) {
		ThreadHelper.runOnMainThread(new MergeScanResultsRunnable(this, results));
	}

	@Override
	public final void onFailure() {
	}
}
