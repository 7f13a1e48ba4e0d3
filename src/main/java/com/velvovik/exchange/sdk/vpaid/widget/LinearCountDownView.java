/*
 * Shows the remaining time as a progress bar plus seconds text formatted by TimeFormatter,
 * inflated from linear_player_count_down. It extends FrameLayout directly rather than
 * CountDownView, so the factory never returns it.
 */
package com.velvovik.exchange.sdk.vpaid.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvovik.adapters.exchange.R;
import com.velvovik.exchange.sdk.utils.TimeFormatter;

public class LinearCountDownView extends FrameLayout {
	private ProgressBar progressBar;
	private TextView progressText;

	public LinearCountDownView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		View rootView = inflate(context, R.layout.linear_player_count_down, this);
		progressBar = rootView.findViewById(R.id.view_progress_bar);
		progressText = rootView.findViewById(R.id.view_progress_text);
	}

	/**
	 * Shows zero through TimeFormatter and leaves the bar unchanged.
	 */
	public void resetCountdown() {
		progressText.setText(TimeFormatter.formatTime(0));
	}

	public void updateProgress(int current, int maximum) {
		// Secondary progress is always the full maximum, while primary progress follows elapsed
		// time.
		progressBar.setMax(maximum);
		progressBar.setSecondaryProgress(maximum);
		progressBar.setProgress(current);
		// Example: maximum 15000 and current 14200 give (800 + 999) / 1000 = 1 second, so the
		// text shows 1 until the time runs out, not 0.
		int progress = (maximum - current + 999) / 1000;
		// Java division truncates toward zero, so this clamp matters only when current passes
		// maximum by more than 1000 ms. For example, current 17000 with maximum 15000 gives -1001
		// / 1000 = -1, which is shown as 0.
		progress = progress < 0 ? 0 : progress;

		progressText.setText(TimeFormatter.formatTime(progress));
	}
}
