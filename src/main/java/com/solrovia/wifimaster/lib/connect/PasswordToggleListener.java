/*
 * Toggles the password field between shown and masked text and swaps the toggle button's
 * background to match.
 */
package com.solrovia.wifimaster.lib.connect;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solrovia.wifimaster.lib.R;

/**
 * Show/hide toggle for the password field. owner.passwordHidden holds the current state and is the
 * same flag PasswordVisibilityListener flips.
 */
final class PasswordToggleListener implements View.OnClickListener {
	private WifiConnectAdapter owner;
	private final EditText passwordInput;
	private final Button toggleButton;

	PasswordToggleListener(WifiConnectAdapter outer, EditText passwordInput, Button toggleButton) {
		this.owner = outer;
		this.passwordInput = passwordInput;
		this.toggleButton = toggleButton;
	}

	@Override
	public final void onClick(View v) {
		// When passwordHidden is true, the text becomes visible with the show_pwd_p background;
		// otherwise it is masked with show_pwd_n. The flag is flipped afterwards so that it
		// matches what is now displayed.
		if (owner.passwordHidden) {
			passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			toggleButton.setBackgroundResource(R.drawable.show_pwd_p);
		} else {
			passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
			toggleButton.setBackgroundResource(R.drawable.show_pwd_n);
		}
		owner.passwordHidden = !owner.passwordHidden;
		passwordInput.postInvalidate();
		// The cursor is placed at the end of the text after the change, so typing continues after
		// the last character.
		Editable editable = passwordInput.getText();
		if (editable instanceof Spannable) {
			Spannable spannable = (Spannable) editable;
			Selection.setSelection(spannable, editable.length());
		}
	}
}
