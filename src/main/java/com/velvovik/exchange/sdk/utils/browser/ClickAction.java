package com.velvovik.exchange.sdk.utils.browser;

import android.view.View;

/**
 * A click handler that does not need the clicked view.
 */
public abstract class ClickAction implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        // The clicked view is dropped; subclasses implement the no-argument onClick.
        onClick();
    }

    protected abstract void onClick();
}
