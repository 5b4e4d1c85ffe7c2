/*
 * Cancel button of the network switch prompt. Clicking it does nothing, so no connect is
 * attempted.
 */
package com.solrovia.wifimaster.lib.connect;

import android.content.DialogInterface;

final class SwitchDialogCancelListener implements DialogInterface.OnClickListener {
	SwitchDialogCancelListener(ConnectClickListener outer) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
