/*
 * Click handler that switches the password field between plain and masked display and keeps the
 * button background in step with it.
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
 * Same show/hide toggle as PasswordToggleListener, flipping the same owner.passwordHidden flag.
 */
final class PasswordVisibilityListener implements View.OnClickListener {
	private WifiConnectAdapter owner;
	private final EditText passwordInput;
	private final Button toggleButton;

	PasswordVisibilityListener(WifiConnectAdapter outer, EditText passwordInput, Button toggleButton) {
		this.owner = outer;
		this.passwordInput = passwordInput;
		this.toggleButton = toggleButton;
	}

	@Override
	public final void onClick(View v) {
		// If passwordHidden is true the text is masked now, so this click reveals it and sets
		// show_pwd_p; if false, it masks the text and sets show_pwd_n. Both toggles share this
		// flag, so whichever is clicked last decides the state.
		if (owner.passwordHidden) {
			passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			toggleButton.setBackgroundResource(R.drawable.show_pwd_p);
		} else {
			passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
			toggleButton.setBackgroundResource(R.drawable.show_pwd_n);
		}
		owner.passwordHidden = !owner.passwordHidden;
		passwordInput.postInvalidate();
		// Setting the selection to editable.length() puts the cursor after the last character once
		// the display has changed.
		Editable editable = passwordInput.getText();
		if (editable instanceof Spannable) {
			Spannable spannable = (Spannable) editable;
			Selection.setSelection(spannable, editable.length());
		}
	}
}
