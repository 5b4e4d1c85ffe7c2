/*
 * Builder collects text, view, button and state settings in package-visible fields. create wraps
 * the builder in a CustomDialog, which reads those fields only in onCreate to inflate and fill the
 * layout. Title and message rows collapse when empty, a custom view goes into the libui_custom
 * frame, and bindButton wires each button. The builder stays shared with the dialog, so
 * setPositiveEnable works both before and after the views exist.
 */
package com.solrovia.wifimaster.lib.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solrovia.wifimaster.lib.R;

/**
 * The library's dialog (layout custom_bottom_dialog): a title, a message or a custom view, and up
 * to two buttons. A button calls its listener with the dialog and BUTTON_POSITIVE or
 * BUTTON_NEGATIVE, then dismisses the dialog. A button without a listener is hidden.
 */
public class CustomDialog extends Dialog {
	private final Builder builder;
	/**
	 * Null until onCreate; kept so that later enable changes can be applied.
	 */
	private Button positiveButton;

	CustomDialog(Builder builder) {
		super(builder.context);
		this.builder = builder;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_bottom_dialog);
		TextView titleTV = findViewById(R.id.libui_title);
		titleTV.setText(builder.title);
		titleTV.setVisibility(TextUtils.isEmpty(builder.title) ? View.GONE : View.VISIBLE);
		TextView messageTV = findViewById(R.id.libui_message);
		messageTV.setText(builder.message);
		messageTV.setVisibility(TextUtils.isEmpty(builder.message) ? View.GONE : View.VISIBLE);
		// The custom view is shown alongside the message, not in its place; both appear when both
		// are set.
		if (builder.view != null) {
			FrameLayout custom = findViewById(R.id.libui_custom);
			custom.addView(builder.view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// bindButton returns the button even when it hides it, so these calls never get null.
		positiveButton = bindButton(R.id.libui_ok, builder.positiveTextId, builder.positiveListener, BUTTON_POSITIVE);
		positiveButton.setEnabled(builder.positiveEnabled);
		// Any style other than 1 keeps the text color from the layout.
		if (builder.positiveStyle == 1) {
			positiveButton.setTextColor(getContext().getResources().getColor(R.color.common_dialog_text_ok));
		}
		bindButton(R.id.libui_cancel, builder.negativeTextId, builder.negativeListener, BUTTON_NEGATIVE);
	}

	private Button bindButton(int id, int textId, final DialogInterface.OnClickListener listener, final int which) {
		Button button = findViewById(id);
		if (listener == null) {
			button.setVisibility(View.GONE);
			return button;
		}
		button.setText(textId);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(CustomDialog.this, which);
				dismiss();
			}
		});
		return button;
	}

	public void setPositiveEnable(boolean enabled) {
		// Also stored on the builder, so a call made before onCreate is applied when the views are
		// built.
		builder.positiveEnabled = enabled;
		if (positiveButton != null) {
			positiveButton.setEnabled(enabled);
		}
	}

	public static class Builder {
		final Context context;
		String title;
		String message;
		View view;
		int positiveTextId;
		int negativeTextId;
		DialogInterface.OnClickListener positiveListener;
		DialogInterface.OnClickListener negativeListener;
		/**
		 * The positive button starts enabled. The other fields default to null, 0 or no listener,
		 * which hides both buttons.
		 */
		boolean positiveEnabled = true;
		int positiveStyle;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setView(View view) {
			this.view = view;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			this.positiveTextId = textId;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			this.negativeTextId = textId;
			this.negativeListener = listener;
			return this;
		}

		public Builder setPositiveEnabled(boolean enabled) {
			this.positiveEnabled = enabled;
			return this;
		}

		/**
		 * Style 1 marks the positive button as the recommended action.
		 */
		public Builder setPositiveStyle(int style) {
			this.positiveStyle = style;
			return this;
		}

		public CustomDialog create() {
			return new CustomDialog(this);
		}
	}
}
