/*
 * Click handler for the share-key action. It hides the share hint and opens the owner's share
 * dialog. When checked was false at construction, it also stores true under the ALREADY_SHARE_KEY
 * preference. Since checked is fixed, later clicks on the same listener write that preference
 * again.
 */
package com.solrovia.wifimaster.lib.connect;

import android.view.View;

import com.solrovia.wifidata.WifiDataUtil;
import com.solrovia.wifimaster.lib.connect.model.AccessPoint;

final class ShareKeyClickListener implements View.OnClickListener {
	private WifiConnectAdapter owner;
	private final boolean checked;
	private final View shareHint;
	private final AccessPoint wifiItem;

	ShareKeyClickListener(WifiConnectAdapter outer, boolean checked, View shareHint, AccessPoint wifiItem) {
		this.owner = outer;
		this.checked = checked;
		this.shareHint = shareHint;
		this.wifiItem = wifiItem;
	}

	@Override
	public final void onClick(View v) {
		if (!checked) {
			WifiDataUtil.setPrefBoolean(owner.context, "ALREADY_SHARE_KEY", true);
		}
		shareHint.setVisibility(View.GONE);
		owner.showShareDialog(wifiItem);
	}
}
