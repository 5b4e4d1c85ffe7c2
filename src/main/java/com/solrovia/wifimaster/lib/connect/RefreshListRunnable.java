/*
 * Brings the list UI in line with connectList. When Wi-Fi is off, it clears the list and resets
 * the header to mode 0. It then shows either the empty header or the list, rebuilds the sections
 * and indexer, and notifies the adapter.
 */
package com.solrovia.wifimaster.lib.connect;

import android.view.View;

import com.solrovia.wifimaster.lib.password.WifiConnector;
import com.solrovia.wifimaster.lib.ui.ConnectSectionIndexer;

final class RefreshListRunnable implements Runnable {
	private WifiConnectAdapter owner;

	RefreshListRunnable(WifiConnectAdapter outer) {
		this.owner = outer;
	}

	@Override
	public final void run() {
		if (!WifiConnector.getInstance(owner.context).isWifiEnabled()) {
			owner.connectList.clear();
			owner.resetHeader(owner.firstHeaderView, 0);
			if (owner.listView != null) {
				owner.listView.onRefreshComplete();
			}
		}
		owner.connectList.refresh();
		if (owner.listView != null) {
			// An empty list hides the list view and shows firstHeaderView. Header mode 1 is set
			// only when Wi-Fi is on, so the mode 0 set above for Wi-Fi off stays.
			if (owner.connectList.size() == 0) {
				owner.listView.setVisibility(View.GONE);
				owner.firstHeaderView.setVisibility(View.VISIBLE);
				if (WifiConnector.getInstance(owner.context).isWifiEnabled()) {
					owner.resetHeader(owner.firstHeaderView, 1);
				}
			} else {
				owner.listView.setVisibility(View.VISIBLE);
				owner.firstHeaderView.setVisibility(View.GONE);
				owner.listView.onRefreshComplete();
			}
			WifiConnectAdapter.updateSections(owner);
			owner.sectionIndexer = new ConnectSectionIndexer(owner.sectionNames, owner.sectionCounts);
			owner.notifyDataSetChanged();
		}
	}
}
