/*
 * Password-query callback from ScanResultProcessor. A result refreshes the adapter list only when
 * the construction flag is true, and a failure does nothing.
 */
package com.solrovia.wifimaster.lib.connect;

import com.solrovia.wifimaster.lib.wifiscan.callback.ResultCallback;

final class ScanFinishCallback implements ResultCallback {
	private ScanResultProcessor outer;
	private final boolean success;

	ScanFinishCallback(ScanResultProcessor outer, boolean success) {
		this.outer = outer;
		this.success = success;
	}

	@Override
	public final void onResult(Object result) {
		if (success) {
			outer.outer.owner.refreshList();
		}
	}

	@Override
	public final void onFailure() {
	}
}
