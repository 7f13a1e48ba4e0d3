/*
 * Builds the countdown view for a CountdownType and gives it layout params that match the parent's
 * layout class, so the view can later be added to that parent. RelativeLayout parents get
 * alignment rules, FrameLayout parents get gravity, and any other parent gets size-only params.
 * Sizes in dp are converted by DensityUtils.dpToPx and truncated to int.
 */
package com.velvovik.exchange.sdk.vpaid.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.velvovik.exchange.sdk.CountdownType;
import com.velvovik.exchange.sdk.utils.DensityUtils;

public class CountDownViewFactory {

    /**
     * Places the skip countdown in the bottom start corner, raised by a 40 dp bottom margin. The
     * fallback branch sets no margin or position.
     */
    private ViewGroup.LayoutParams createProgressParams(Context context, ViewGroup parentView) {

        if (parentView instanceof RelativeLayout) {

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, (int) DensityUtils.dpToPx(40, context));

            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);

            return layoutParams;
        } else if (parentView instanceof FrameLayout) {

            // Uses RelativeLayout's WRAP_CONTENT constant, which it inherits from
            // ViewGroup.LayoutParams, so the value is the same.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            layoutParams.gravity = Gravity.START | Gravity.BOTTOM;

            layoutParams.setMargins(0, 0, 0, (int) DensityUtils.dpToPx(40, context));

            return layoutParams;
        } else {

            return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

    }

    /**
     * The timer has a fixed 35 dp height, wraps its width and sits in the top start corner.
     */
    private ViewGroup.LayoutParams createTimerParams(Context context, ViewGroup parentView) {

        if (parentView instanceof RelativeLayout) {

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) DensityUtils.dpToPx(35, context));

            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);

            return layoutParams;
        } else if (parentView instanceof FrameLayout) {

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) DensityUtils.dpToPx(35, context));

            layoutParams.gravity = Gravity.START | Gravity.TOP;

            return layoutParams;
        } else {

            // Unknown parents get RelativeLayout params with no rules, so only the size applies.
            return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) DensityUtils.dpToPx(35, context));
        }
    }

    /**
     * The pie is a fixed 40 by 40 dp square in the top start corner, with a 5 dp margin on every
     * side.
     */
    private ViewGroup.LayoutParams createPieParams(Context context, ViewGroup parentView) {

        if (parentView instanceof RelativeLayout) {

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) DensityUtils.dpToPx(40, context), (int) DensityUtils.dpToPx(40, context));

            int margin = (int) DensityUtils.dpToPx(5, context);

            layoutParams.setMargins(margin, margin, margin, margin);

            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);

            return layoutParams;
        } else if (parentView instanceof FrameLayout) {

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) DensityUtils.dpToPx(40, context), (int) DensityUtils.dpToPx(40, context));

            int margin = (int) DensityUtils.dpToPx(5, context);

            layoutParams.gravity = Gravity.START | Gravity.TOP;
            layoutParams.setMargins(margin, margin, margin, margin);
            return layoutParams;
        } else {

            return new ViewGroup.LayoutParams((int) DensityUtils.dpToPx(40, context), (int) DensityUtils.dpToPx(40, context));
        }
    }

    /**
     * Each call creates a new view, and PROGRESS maps to SkipCountDownView. A null type makes the
     * enum switch throw NullPointerException.
     */
    public CountDownView createView(Context context, CountdownType countDownType, ViewGroup parentView) {

        switch (countDownType) {

            case PIE_CHART:

                PieCountDownView pieCountDownView = new PieCountDownView(context);

                // The params are set before the view is returned, so a later addView without
                // params keeps this placement.
                pieCountDownView.setLayoutParams(createPieParams(context, parentView));

                return pieCountDownView;

            case TIMER:

                TimerCountDownView timerCountDownView = new TimerCountDownView(context);

                timerCountDownView.setLayoutParams(createTimerParams(context, parentView));

                return timerCountDownView;

            case PROGRESS:

                SkipCountDownView progressCountDownView = new SkipCountDownView(context);

                progressCountDownView.setLayoutParams(createProgressParams(context, parentView));

                return progressCountDownView;

            // Other types get a pie view with no layout params set here.
            default:
                return new PieCountDownView(context);
        }
    }
}
