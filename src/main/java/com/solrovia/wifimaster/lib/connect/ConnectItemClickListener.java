/*
 * Click handler that opens the owner's detail view for the AccessPoint captured when it was built,
 * without looking it up again in connectList.
 */
package com.solrovia.wifimaster.lib.connect;

import android.view.View;

import com.solrovia.wifimaster.lib.connect.model.AccessPoint;

final class ConnectItemClickListener implements View.OnClickListener {
	private WifiConnectAdapter owner;
	private final AccessPoint wifiItem;

	ConnectItemClickListener(WifiConnectAdapter outer, AccessPoint wifiItem) {
		this.owner = outer;
		this.wifiItem = wifiItem;
	}

	@Override
	public final void onClick(View v) {
		owner.openDetail(wifiItem);
	}
}
