/*
 * OK button of the switch prompt shown by ConnectClickListener. It connects to the captured item
 * with connectNetwork and passes the boolean result to the adapter's onConnectResult. Unlike the
 * password dialogs, it does not disable the currently connected network first.
 */
package com.solrovia.wifimaster.lib.connect;

import android.content.DialogInterface;

import com.solrovia.wifimaster.lib.connect.model.AccessPoint;
import com.solrovia.wifimaster.lib.password.WifiConnector;

final class SwitchDialogOkListener implements DialogInterface.OnClickListener {
	private ConnectClickListener outer;
	private final AccessPoint wifiItem;

	SwitchDialogOkListener(ConnectClickListener outer, AccessPoint wifiItem) {
		this.outer = outer;
		this.wifiItem = wifiItem;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		boolean connected = WifiConnector.getInstance(outer.owner.context)
				.connectNetwork(wifiItem);
		outer.owner.onConnectResult(connected, wifiItem);
	}
}
