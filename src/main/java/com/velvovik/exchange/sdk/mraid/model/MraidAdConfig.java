/*
 * Builds a per-ad configuration from an ad response at construction: markup, content, bid floor,
 * priority, MRAID helper, and timeouts chosen by ad type. Callers then read it through getters.
 * Only the markup and the timeout listener can be replaced afterwards.
 */
package com.velvovik.exchange.sdk.mraid.model;

import android.content.Context;
import android.text.TextUtils;

import com.velvovik.exchange.sdk.models.AdContent;
import com.velvovik.exchange.sdk.models.AdResponse;
import com.velvovik.exchange.sdk.models.AdSettings;
import com.velvovik.exchange.sdk.utils.AdModelUtils;
import com.velvovik.exchange.sdk.utils.ContentUtils;
import com.velvovik.exchange.sdk.utils.ParseUtils;
import com.velvovik.exchange.sdk.utils.TimeoutPolicy;

public class MraidAdConfig {
    private final AdResponse adModel;
    private String markup;
    private AdContent ad;
    private Integer loadTimeout;
    private Integer displayTimeout;
    private Integer bidFloor;
    private Integer ttl;
    private int priority;
    private MraidHelper mraidHelper;
    private AdSettings settings;
    private boolean mraidEnabled;
    /**
     * Package-private, starts null, and is only assigned through setListener.
     */
    TimeoutPolicy.TimeoutListener listener;

    public MraidAdConfig(Context context, AdResponse adModel, AdType adType) {
        this.adModel = adModel;

        // With a null response, the object fields stay null, the flag stays false and priority
        // stays 0. isValidAdModel, isPerformanceAd, isPrecached and hasMraidMarkup then all return
        // false.
        if (adModel != null) {

            markup = adModel.getMarkup();
            ad = adModel.createAdContent(context, false);
            bidFloor = AdModelUtils.getBidFloor(adModel);
            priority = adModel.getPriority();
            mraidHelper = new MraidHelper(adModel);
            if (adModel.getSettings() != null) {
                // settings, ttl and mraidEnabled are filled only when the response has settings
                // and is MRAID content. Otherwise they stay null or false, which makes isPrecached
                // false.
                if (ContentUtils.isMraid(adModel)) {
                    mraidEnabled = ContentUtils.isMraid(adModel);
                    settings = adModel.getSettings();
                    ttl = adModel.getTtl();
                }
            }

            if (adType == AdType.INTERSTITIAL) {
                // Interstitials use the interstitial timeout, and every other type uses the
                // rewarded one. The parsed value is scaled by 1000, so 5 becomes 5000.
                displayTimeout = ParseUtils.parseIntOrDefault(adModel.getInterstitialTimeout(), true) * 1000;
            } else {
                displayTimeout = ParseUtils.parseIntOrDefault(adModel.getRewardedTimeout(), false) * 1000;
            }
            // The load timeout gets the same scaling by 1000.
            loadTimeout = ParseUtils.parseInt(adModel.getLoadTimeout()) * 1000;
        }
    }

    public Integer getLoadTimeout() {
        return loadTimeout;
    }

    /**
     * Returns the same field as getDisplayTimeout.
     */
    public Integer getTimeout() {
        return displayTimeout;
    }

    public boolean hasMraidMarkup() {
        // True only when a helper exists, reports itself enabled, and has non-empty content.
        return mraidHelper != null && mraidHelper.isEnabled() && !TextUtils.isEmpty(mraidHelper.getContent());
    }

    public boolean isPerformanceAd() {
        if (this.adModel != null) {
            Boolean isPerformance = this.adModel.getPerformance();
            // Needs the type "performance" in any letter case and an explicit true flag. A null
            // flag counts as false.
            return this.adModel.getType().equalsIgnoreCase("performance") && isPerformance != null && isPerformance;
        } else {
            return false;
        }
    }

    public Boolean isValidAdModel() {
        return this.adModel != null && this.ad != null && AdModelUtils.isValid(this.adModel);
    }

    public boolean isPrecached() {
            // Requires a non-empty settings URL, the MRAID flag from the constructor, and the
            // response's own precache flag.
            return this.settings != null && !TextUtils.isEmpty(this.settings.getUrl()) && this.mraidEnabled && this.adModel != null && this.adModel.isPrecached();
    }

    public TimeoutPolicy.TimeoutListener getListener() {
        return listener;
    }

    public Integer getDisplayTimeout() {
        return displayTimeout;
    }

    public AdContent getAd() {
        return ad;
    }

    public Integer getBidFloor() {
        return bidFloor;
    }

    public Integer getTtl() {
        return ttl;
    }

    public AdSettings getSettings() {
        return settings;
    }

    public MraidHelper getMraidHelper() {
        return mraidHelper;
    }

    public String getMarkup() {
        return markup;
    }

    public int getPriority() {
        return priority;
    }

    public void setMarkup(String markup) {
        this.markup = markup;
    }

    public void setListener(TimeoutPolicy.TimeoutListener listener) {
        this.listener = listener;
    }

    public enum AdType {
        INTERSTITIAL,
        REWARDED
    }
}
