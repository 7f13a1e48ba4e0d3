package com.velvovik.exchange.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import com.velvovik.exchange.sdk.models.AdResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the ad of a JSON bid payload off the main thread and answers on the main thread, unless
 * cancelled first. The ad is the payload's "signaldata" (an ad JSON, looked up as the adapter's
 * ExchangePayload does), or else its "adm" markup or "admurl" creative.
 */
public class SignalParser {

    public interface Callback {
        void onParsed(AdResponse ad);

        void onError(Throwable error);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled = false;

    public void parse(String adm, Callback callback) {
        AsyncExecutor.getExecutor().execute(() -> {
            Runnable result;
            try {
                AdResponse ad = parseAd(new JSONObject(adm));
                result = () -> callback.onParsed(ad);
            } catch (JSONException e) {
                result = () -> callback.onError(e);
            }
            final Runnable answer = result;
            handler.post(() -> {
                if (!cancelled) answer.run();
            });
        });
    }

    public void cancel() {
        cancelled = true;
    }

    private static AdResponse parseAd(JSONObject payload) throws JSONException {
        Object signal = findSignalData(payload);
        if (signal instanceof JSONObject) return new AdResponse((JSONObject) signal);
        if (signal instanceof String) return new AdResponse(new JSONObject((String) signal));

        String adm = payload.optString("adm");
        String admUrl = payload.optString("admurl");
        if (!adm.trim().isEmpty()) {
            AdResponse ad = new AdResponse(21, adm, UrlUtils.isVastMarkup(adm)
                    ? AdResponse.AdType.VIDEO : AdResponse.AdType.HTML);
            if (!UrlUtils.isVastMarkup(adm)) ad.setFormat("3");
            return ad;
        }
        if (!admUrl.trim().isEmpty()) {
            return new AdResponse(new JSONObject().put("format", "3").put("assets", new JSONObject()
                    .put("htmlbanner", new JSONObject().put("url", admUrl))));
        }
        return null;
    }

    private static Object findSignalData(JSONObject json) {
        Object found = signalOf(json);
        if (found == null) found = signalOf(json.optJSONObject("ext"));
        JSONArray seatBids = json.optJSONArray("seatbid");
        for (int i = 0; found == null && seatBids != null && i < seatBids.length(); i++) {
            JSONObject seatBid = seatBids.optJSONObject(i);
            JSONArray bids = seatBid == null ? null : seatBid.optJSONArray("bid");
            for (int j = 0; found == null && bids != null && j < bids.length(); j++) {
                JSONObject bid = bids.optJSONObject(j);
                if (bid == null) continue;
                found = signalOf(bid);
                if (found == null) found = signalOf(bid.optJSONObject("ext"));
            }
        }
        return found;
    }

    /**
     * A non-blank string or an object counts; anything else does not.
     */
    private static Object signalOf(JSONObject json) {
        Object value = json == null ? null : json.opt("signaldata");
        if (value instanceof String && ((String) value).trim().isEmpty()) return null;
        return value instanceof String || value instanceof JSONObject ? value : null;
    }
}
