/*
 * Shows the remaining time as mm:ss text inflated from timer_count_down, and makes its container
 * visible on the first update if it is GONE.
 */
package com.velvovik.exchange.sdk.vpaid.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvovik.adapters.exchange.R;

public class TimerCountDownView extends CountDownView {
	private TextView timerText;
	private RelativeLayout timerContainer;

	public TimerCountDownView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		View rootView = inflate(context, R.layout.timer_count_down, this);
		timerText = rootView.findViewById(R.id.view_progress_text);
		timerContainer = rootView.findViewById(R.id.timer_container);
	}

	@Override
	public void updateProgress(int current, int maximum) {

		if(timerContainer.getVisibility() == View.GONE) {
			timerContainer.setVisibility(View.VISIBLE);
		}

		int timerCurrent = (maximum - current + 999) / 1000;

		int minutes = timerCurrent / 60;
		int seconds = timerCurrent % 60;

		// Seconds are rounded up, and values below 10 get a leading zero. For example, maximum
		// 125000 with current 0 gives 125 s, shown as 02:05. Minutes past 99 are shown with more
		// digits.
		String progress = (minutes >= 10 ? Integer.toString(minutes) : "0" + minutes) + ":" + (seconds >= 10 ? Integer.toString(seconds) : "0" + seconds);

		timerText.setText(progress);
	}
}
