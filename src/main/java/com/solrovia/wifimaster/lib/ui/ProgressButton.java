/*
 * Builds in code a centered horizontal row holding a small spinner followed by a text label, and
 * toggles only the spinner's visibility.
 */
package com.solrovia.wifimaster.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A clickable button showing a text, with a small spinner beside it while progress runs.
 */
public class ProgressButton extends LinearLayout {
	private final ProgressBar progressBar;
	private final TextView textView;

	public ProgressButton(Context context) {
		this(context, null);
	}

	public ProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		setClickable(true);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		// Hidden at first, so the text is centered alone until startProgress.
		progressBar.setVisibility(View.GONE);
		addView(progressBar);
		textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		addView(textView);
	}

	public void setTextViewText(int resId) {
		textView.setText(resId);
	}

	/**
	 * Calling it again while the spinner shows changes nothing.
	 */
	public void startProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	public void cancelProgress() {
		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Only startProgress and cancelProgress change the spinner, so this is true exactly between
	 * those two calls.
	 */
	public boolean isShowing() {
		return progressBar.getVisibility() == View.VISIBLE;
	}
}
