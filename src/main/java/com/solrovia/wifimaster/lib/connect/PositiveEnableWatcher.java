/*
 * Text watcher that enables the dialog's positive button only while the watched field is
 * non-empty, checked again on every change.
 */
package com.solrovia.wifimaster.lib.connect;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.solrovia.wifimaster.lib.ui.CustomDialog;

final class PositiveEnableWatcher implements TextWatcher {
	private final CustomDialog dialog;

	PositiveEnableWatcher(WifiConnectAdapter owner, CustomDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// TextUtils.isEmpty treats null and zero-length text alike, so clearing the field disables
		// the button. Whitespace alone still counts as text.
		if (!TextUtils.isEmpty(s)) {
			dialog.setPositiveEnable(true);
		} else {
			dialog.setPositiveEnable(false);
		}
	}

	@Override
	public final void afterTextChanged(Editable s) {
	}
}
