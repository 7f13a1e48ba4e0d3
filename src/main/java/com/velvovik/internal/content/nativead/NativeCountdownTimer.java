/*
 * Counts down once a second on a native ad's text view, showing the whole seconds left and pulsing
 * the text width on each tick. When time runs out it hides the text, shows the image view and
 * clears the owner's timer reference, so the container sees no running countdown.
 */
package com.velvovik.internal.content.nativead;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class NativeCountdownTimer extends CountDownTimer {

    public final TextView countdownText;
    public final ImageView imageView;
    public final NativeAdContainer owner;

    public NativeCountdownTimer(TextView textView,
                                ImageView imageView,
                                NativeAdContainer owner,
                                long millisInFuture) {
        super(millisInFuture, 1000L);
        this.countdownText = textView;
        this.imageView = imageView;
        this.owner = owner;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division drops the remainder and adding one shows the current second: 4500 ms
        // left gives 4 + 1 = 5, and 999 ms gives 0 + 1 = 1.
        int currentValue = (int) (millisUntilFinished / 1000) + 1;
        this.countdownText.setText(String.valueOf(currentValue));

        AnimatorSet scaleAnimatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(this.countdownText, "scaleX", 1f, 1.5f, 1f);
        scaleAnimatorSet.play(scaleX);
        scaleAnimatorSet.setDuration(300);
        scaleAnimatorSet.start();
    }

    @Override
    public void onFinish() {
        this.countdownText.setVisibility(View.GONE);
        this.imageView.setVisibility(View.VISIBLE);
        this.owner.countdownTimer = null;
    }

}
