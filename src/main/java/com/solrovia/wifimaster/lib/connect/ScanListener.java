package com.solrovia.wifimaster.lib.connect;

import android.net.wifi.ScanResult;

import com.solrovia.wifimaster.lib.util.ThreadHelper;
import com.solrovia.wifimaster.lib.wifiscan.callback.ScanCallback;

import java.util.List;

/**
 * Scan callback for a full reload. Processing is posted to the main thread, where the list is
 * drawn, while the progress button stops at once.
 */
final class ScanListener implements ScanCallback {
	final WifiConnectAdapter owner;
	private final boolean finishAfter;

	ScanListener(WifiConnectAdapter outer, boolean finishAfter) {
		this.owner = outer;
		this.finishAfter = finishAfter;
	}

	@Override
	public final void onResults(List<ScanResult> results) {
		ThreadHelper.runOnMainThread(new ScanResultProcessor(this, results, finishAfter));
		if (owner.progressButton != null) {
			owner.progressButton.cancelProgress();
		}
		// This refresh runs after the posted rebuild. ScanResultProcessor refreshes again itself.
		if (finishAfter) {
			owner.refreshList();
		}
	}

	@Override
	public final void onFailure() {
		if (owner.progressButton != null) {
			owner.progressButton.cancelProgress();
		}
		// On failure the progress still stops and, with finishAfter, the current list is redrawn.
		if (finishAfter) {
			owner.refreshList();
		}
	}
}
