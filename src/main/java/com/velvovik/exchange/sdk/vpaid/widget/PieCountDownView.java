/*
 * Shows the countdown as a circular progress bar with the remaining whole seconds as text,
 * inflated from player_count_down. The bar is rotated once when the view is built and gets its
 * background on the first updateProgress call.
 */
package com.velvovik.exchange.sdk.vpaid.widget;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvovik.adapters.exchange.R;

public class PieCountDownView extends CountDownView {
	private ProgressBar progressBar;
	private TextView progressText;
	/**
	 * Guards applyBackgroundOnce so the drawable is loaded and set only once.
	 */
	private boolean backgroundSet = false;

	public PieCountDownView(Context context) {
		super(context);
		initViews(context);
	}

	private void applyBackgroundOnce() {

		if(!backgroundSet) {
			backgroundSet = true;

			progressBar.setBackground(getResources().getDrawable(R.drawable.circle_progress_background));
		}
	}

	private void initViews(Context context) {
		View rootView = inflate(context, R.layout.player_count_down, this);
		progressBar = rootView.findViewById(R.id.view_progress_bar);
		progressText = rootView.findViewById(R.id.view_progress_text);

		// Rotates the bar a quarter turn counter-clockwise about its centre, and fill-after keeps
		// it in that position after the animation ends.
		RotateAnimation rotateAnimation = new RotateAnimation(0.0f, -90.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setFillAfter(true);

		progressBar.startAnimation(rotateAnimation);
	}

	@Override
	public void updateProgress(int current, int maximum) {
		applyBackgroundOnce();

		progressBar.setMax(maximum);
		progressBar.setSecondaryProgress(maximum);
		progressBar.setProgress(current);
		// Rounds the remaining milliseconds up to whole seconds: maximum 30000 with current 0
		// gives 30, and current 29001 gives 1.
		int progress = (maximum - current + 999) / 1000;
		progressText.setText(String.valueOf(progress));
	}
}
