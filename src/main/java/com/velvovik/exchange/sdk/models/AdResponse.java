package com.velvovik.exchange.sdk.models;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An exchange ad, read from its JSON: "markup", the creative of each asset type under
 * "assets" ({"htmlbanner": {"html": .., "url": ..}}), "trackers" by type, "format" ("3" HTML, "4"
 * VAST), the close delay "primary" and skip offset "secondary", timeouts in seconds, the sound of
 * video ads "volume" ("muted" or "default"), and the delivery fields (priority, settings, ttl,
 * performance, type, precached, bidfloor). A VAST ad also holds its loaded VAST response.
 */
public class AdResponse {

    /**
     * Chooses whether the ready-markup constructor also fills the "htmlbanner" creative.
     */
    public enum AdType {
        VIDEO,
        HTML
    }

    private final JSONObject json;
    /**
     * Null until setVast is called.
     */
    private com.velvovik.exchange.sdk.vpaid.response.AdResponse vast;

    public AdResponse(JSONObject json) {
        this.json = json;
    }

    /**
     * An ad of ready markup; HTML markup is also its "htmlbanner" creative.
     */
    public AdResponse(int productCode, String markup, AdType type) {
        // The markup is stored as JSON so the getters read a built ad the same way as a parsed
        // one.
        json = new JSONObject();
        try {
            json.put("markup", markup);
            if (type == AdType.HTML) {
                // Only HTML markup is also the "htmlbanner" creative; other types keep just
                // "markup".
                json.put("assets", new JSONObject().put("htmlbanner", new JSONObject().put("html", markup)));
            }
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked, so the constructor declares none.
            throw new IllegalArgumentException(e);
        }
    }

    private String optString(String name) {
        // isNull covers both a missing key and an explicit JSON null, which optString would
        // otherwise return as the text "null".
        return json.isNull(name) ? null : json.optString(name, null);
    }

    private String optAsset(String assetType, String name) {
        JSONObject assets = json.optJSONObject("assets");
        JSONObject asset = assets == null ? null : assets.optJSONObject(assetType);
        // A missing "assets", a missing asset type or a JSON null value all give null.
        return asset == null || asset.isNull(name) ? null : asset.optString(name, null);
    }

    public String getFormat() {
        return optString("format");
    }

    public void setFormat(String format) {
        try {
            json.put("format", format);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setVideo(boolean video) {
        try {
            json.put("video", video);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getPrimaryValue() {
        return optString("primary");
    }

    public String getSecondaryValue() {
        return optString("secondary");
    }

    /**
     * Empty when the ad has no trackers of the type.
     */
    public List<String> getTrackers(String type) {
        List<String> urls = new ArrayList<>();
        JSONObject trackers = json.optJSONObject("trackers");
        JSONArray list = trackers == null ? null : trackers.optJSONArray(type);
        // A missing "trackers" object or type ends the loop at once, giving an empty list; entries
        // that are not strings are added as their text.
        for (int i = 0; list != null && i < list.length(); i++) {
            urls.add(list.optString(i));
        }
        return urls;
    }

    public String getUrl(String assetType) {
        return optAsset(assetType, "url");
    }

    public String getMarkup(String assetType) {
        return optAsset(assetType, "html");
    }

    public String getMarkup() {
        return optString("markup");
    }

    /**
     * Null when the ad has neither markup nor an "htmlbanner" creative URL.
     */
    public AdContent createAdContent(Context context, boolean precache) {
        // Only the presence of markup or a creative URL is checked; context and precache are not
        // used.
        return getMarkup() != null || getUrl("htmlbanner") != null ? new AdContent() : null;
    }

    public int getPriority() {
        // 0 when missing or not a number.
        return json.optInt("priority");
    }

    public AdSettings getSettings() {
        JSONObject settings = json.optJSONObject("settings");
        // A settings object without "url" gives an empty URL, not null.
        return settings == null ? null : new AdSettings(settings.optString("url"));
    }

    public Integer getTtl() {
        // A missing ttl gives null; a present value that is not a number gives 0.
        return json.has("ttl") ? json.optInt("ttl") : null;
    }

    public Integer getBidFloor() {
        // Same rule as ttl: null when absent, 0 when not a number.
        return json.has("bidfloor") ? json.optInt("bidfloor") : null;
    }

    public String getInterstitialTimeout() {
        return optString("interstitial_timeout");
    }

    public String getRewardedTimeout() {
        return optString("rewarded_timeout");
    }

    /**
     * 10 seconds when the ad gives none.
     */
    public String getLoadTimeout() {
        String timeout = optString("load_timeout");
        // The default is text, so callers parse it the same way as a given value.
        return timeout != null ? timeout : "10";
    }

    public Boolean getPerformance() {
        // Null when absent, so callers can tell unset from false.
        return json.has("performance") ? json.optBoolean("performance") : null;
    }

    /**
     * "performance" or "brand"; empty when not given.
     */
    public String getType() {
        return json.optString("type");
    }

    public boolean isPrecached() {
        // False when missing.
        return json.optBoolean("precached");
    }

    public String getVolumeMode() {
        return optString("volume");
    }

    public com.velvovik.exchange.sdk.vpaid.response.AdResponse getVast() {
        return vast;
    }

    public void setVast(com.velvovik.exchange.sdk.vpaid.response.AdResponse vast) {
        this.vast = vast;
    }
}
