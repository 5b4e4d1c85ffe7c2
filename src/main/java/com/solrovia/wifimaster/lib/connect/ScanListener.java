package com.solrovia.wifimaster.lib.connect;

import android.net.wifi.ScanResult;

import com.solrovia.wifimaster.lib.util.ThreadHelper;
import com.solrovia.wifimaster.lib.wifiscan.callback.ScanCallback;

import java.util.List;

/**
 * Scan callback for a full reload. Processing moves to the background, while the progress button
 * stops at once.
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
		ThreadHelper.runInBackground(new ScanResultProcessor(this, results, finishAfter));
		if (owner.progressButton != null) {
			owner.progressButton.cancelProgress();
		}
		// This refresh may run before the background rebuild finishes. ScanResultProcessor
		// refreshes again itself.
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
