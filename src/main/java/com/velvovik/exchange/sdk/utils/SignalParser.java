package com.velvovik.exchange.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import com.velvovik.adapters.exchange.ExchangePayload;
import com.velvovik.exchange.sdk.models.AdResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the ad of a JSON bid payload off the main thread and answers on the main thread, unless
 * cancelled first. The ad is the payload's "signaldata" (an ad JSON, looked up by the adapter's
 * ExchangePayload), or else its "adm" markup or "admurl" creative.
 */
public class SignalParser {

    public interface Callback {
        void onParsed(AdResponse ad);

        void onError(Throwable error);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled = false;

    public void parse(String adm, Callback callback) {
        // Parsing runs on the shared executor; only a JSONException becomes onError.
        AsyncExecutor.getExecutor().execute(() -> {
            Runnable result;
            try {
                AdResponse ad = parseAd(adm);
                result = () -> callback.onParsed(ad);
            } catch (JSONException e) {
                result = () -> callback.onError(e);
            }
            final Runnable answer = result;
            handler.post(() -> {
                // Checked on the main thread at delivery, so a cancel made there before delivery
                // suppresses either callback.
                if (!cancelled) answer.run();
            });
        });
    }

    public void cancel() {
        cancelled = true;
    }

    private static AdResponse parseAd(String json) throws JSONException {
        JSONObject payload = new JSONObject(json);
        String signal = new ExchangePayload(json).findSignalData(payload);
        if (signal != null) return new AdResponse(new JSONObject(signal));

        // optString gives "" for a missing key, so missing, blank and whitespace-only values count
        // alike; adm wins over admurl.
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
        // With no ad found the callback gets onParsed with null.
        return null;
    }
}
