/*
 * Cancel button of the password input dialog. It only logs the "input_dialog_cancel" event and
 * changes no list or connection state.
 */
package com.solrovia.wifimaster.lib.connect;

import android.content.DialogInterface;

import com.solrovia.wifidata.WifiDataUtil;

final class InputCancelListener implements DialogInterface.OnClickListener {
	private WifiConnectAdapter owner;

	InputCancelListener(WifiConnectAdapter outer) {
		this.owner = outer;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		WifiDataUtil.onEvent(owner.context, "input_dialog_cancel");
	}
}
