package com.velvovik.exchange.sdk.utils.browser;

/**
 * The screen of the in-app browser, as its presenter drives it.
 */
public interface BrowserView {

    /**
     * BrowserPresenter never calls this; it closes through ActivityFinisher instead.
     */
    void close();

    void setForwardEnabled(boolean isForwardEnabled);

    void setBackEnabled(boolean isBackEnabled);

    void showProgress();

    void hideProgress();

    void updateProgress(int progressValue);

    void setHostname(String hostName);

    void setSecure(boolean isSecure);
}
