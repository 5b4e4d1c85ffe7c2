/*
 * Dialog button listener whose click does nothing; the adapter passed in is not stored.
 */
package com.solrovia.wifimaster.lib.connect;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {
	NoOpDialogListener(WifiConnectAdapter owner) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
