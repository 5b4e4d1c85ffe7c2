/*
 * Opens the detail view for the connectList entry that has this item's network key, and falls back
 * to the captured item when that key is no longer listed.
 */
package com.solrovia.wifimaster.lib.connect;

import android.view.View;

import com.solrovia.wifimaster.lib.connect.model.AccessPoint;

final class SavedConnectClickListener implements View.OnClickListener {
	private WifiConnectAdapter owner;
	private final AccessPoint wifiItem;

	SavedConnectClickListener(WifiConnectAdapter outer, AccessPoint wifiItem) {
		this.owner = outer;
		this.wifiItem = wifiItem;
	}

	@Override
	public final void onClick(View v) {
		AccessPoint listItem = owner.connectList.getItemByKey(wifiItem.getNetworkKey());
		if (listItem != null) {
			owner.openDetail(listItem);
		} else {
			owner.openDetail(wifiItem);
		}
	}
}
