/*
 * Runnable posted by RefreshClickListener that asks the owning adapter for a full reload through
 * reload(true).
 */
package com.solrovia.wifimaster.lib.connect;

final class StartScanRunnable implements Runnable {
	private RefreshClickListener outer;

	StartScanRunnable(RefreshClickListener outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		outer.owner.reload(true);
	}
}
