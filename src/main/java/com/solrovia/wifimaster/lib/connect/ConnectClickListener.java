/*
 * Click handler for the connect action on one list item, routed by the item's type and key type. A
 * type 0 item with a nonzero key type goes to the owner's password dialog. Types 1 and 3, or type
 * 0 with key type 0, connect directly. Any other type does nothing.
 */
package com.solrovia.wifimaster.lib.connect;

import android.view.View;

import com.solrovia.wifidata.WifiDataUtil;
import com.solrovia.wifimaster.lib.R;
import com.solrovia.wifimaster.lib.connect.model.AccessPoint;
import com.solrovia.wifimaster.lib.password.WifiConnector;
import com.solrovia.wifimaster.lib.ui.CustomDialog;

final class ConnectClickListener implements View.OnClickListener {
	WifiConnectAdapter owner;
	private final AccessPoint wifiItem;

	ConnectClickListener(WifiConnectAdapter outer, AccessPoint wifiItem) {
		this.owner = outer;
		this.wifiItem = wifiItem;
	}

	@Override
	public final void onClick(View v) {
		if (wifiItem.getType() == 0 && wifiItem.getKeyType() != 0) {
			owner.showPasswordDialog(wifiItem);
		} else if (wifiItem.getType() == 1 || wifiItem.getType() == 3 || (wifiItem.getType() == 0 && wifiItem.getKeyType() == 0)) {
			WifiDataUtil.onEvent(owner.context, "connect_by_password");
			AccessPoint connectedNetwork = WifiConnector.getInstance(owner.context).getConnectedNetwork();
			// The switch prompt appears only when the current connection looks real: its SSID is
			// not "0x", "<unknown ssid>" or empty, its level is nonzero and its networkId is not
			// -1. On OK, SwitchDialogOkListener connects and reports the result; on cancel nothing
			// happens.
			if (connectedNetwork != null && !"0x".equals(connectedNetwork.getSsid())
					&& !"<unknown ssid>".equals(connectedNetwork.getSsid())
					&& !"".equals(connectedNetwork.getSsid())
					&& connectedNetwork.getLevel() != 0
					&& connectedNetwork.getNetworkId() != -1) {
				new CustomDialog.Builder(owner.context)
						.setTitle(owner.context.getResources().getString(R.string.mobowifi_dialog_switch_title))
						.setMessage(owner.context.getResources().getString(R.string.mobowifi_dialog_switch_content))
						.setNegativeButton(R.string.mobowifi_common_cancel, new SwitchDialogCancelListener(this))
						.setPositiveButton(R.string.mobowifi_common_ok, new SwitchDialogOkListener(this, wifiItem))
						.setPositiveStyle(1)
						.create().show();
			} else {
				boolean connected = WifiConnector.getInstance(owner.context)
						.connectNetwork(wifiItem);
				owner.onConnectResult(connected, wifiItem);
			}
		}
	}
}
