/*
 * Shows how many seconds are left before the ad can be skipped, as text inflated from
 * progress_count_down. The factory uses it for PROGRESS countdowns.
 */
package com.velvovik.exchange.sdk.vpaid.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvovik.adapters.exchange.R;

public class SkipCountDownView extends CountDownView {
	private TextView progressText;
	private RelativeLayout progressContainer;

	public SkipCountDownView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		View rootView = inflate(context, R.layout.progress_count_down, this);
		progressText = rootView.findViewById(R.id.view_progress_text);
		progressContainer = rootView.findViewById(R.id.progress_container);
	}

	@Override
	public void updateProgress(int current, int maximum) {

		// If the container is GONE, the first update makes it visible, and later updates skip the
		// call.
		if(progressContainer.getVisibility() == View.GONE) {
			progressContainer.setVisibility(View.VISIBLE);
		}

		// Example: 4500 ms left gives (4500 + 999) / 1000 = 5, shown as "5s".
		int leftInSeconds = (maximum - current + 999) / 1000;

		// The newline splits the message over two lines.
		String leftInfo = "You can skip\nad in " + leftInSeconds + "s";
		progressText.setText(leftInfo);
	}
}
