/*
 * Turns a VAST document into an AdResponse on a background executor, then posts the result or the
 * failure to the main thread through a Callback. read loops over documents, keeping each Wrapper's
 * Error URLs and stacking the Wrapper until it reaches an ad without one. createResponse then
 * merges the InLine's trackers with those of every stacked Wrapper. Failures are VastExceptions
 * carrying a VAST error code, which load sends to each collected Error URL before reporting. The
 * errorUrls list is instance state: read fills it, and both createResponse and load's failure path
 * read it.
 */
package com.velvovik.exchange.sdk.vpaid.response;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velvovik.exchange.sdk.utils.AsyncExecutor;
import com.velvovik.exchange.sdk.vpaid.VpaidError;
import com.velvovik.exchange.sdk.vpaid.helpers.TrackingHelper;
import com.velvovik.exchange.sdk.vpaid.models.vast.Ad;
import com.velvovik.exchange.sdk.vpaid.models.vast.Creative;
import com.velvovik.exchange.sdk.vpaid.models.vast.Creatives;
import com.velvovik.exchange.sdk.vpaid.models.vast.Linear;
import com.velvovik.exchange.sdk.vpaid.models.vast.MediaFile;
import com.velvovik.exchange.sdk.vpaid.models.vast.Tracking;
import com.velvovik.exchange.sdk.vpaid.models.vast.Vast;
import com.velvovik.exchange.sdk.vpaid.models.vast.VastText;
import com.velvovik.exchange.sdk.vpaid.models.vpaid.VpaidSize;
import com.velvovik.exchange.sdk.vpaid.xml.XmlBinder;
import com.velvovik.internal.http.HttpHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads a VAST document, given inline or by URL, for a player of the given size: follows its
 * wrappers (at most 5, as VAST allows), and picks the MP4 media file closest to the player's
 * width. The answer comes on the main thread; a failure also calls the ad's Error URLs with its
 * VAST error code.
 */
public class VastLoader {

    public interface Callback {
        void onLoaded(AdResponse response);

        void onError(VpaidError error);
    }

    private static final int WRAPPER_LIMIT = 5;

    private final Context context;
    private final VpaidSize size;
    /**
     * Bound to the main looper, so the callback methods run on the UI thread whichever thread the
     * executor uses.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Error URLs from every document read so far, wrappers' before the final ad's.
     */
    private final List<String> errorUrls = new ArrayList<>();

    public VastLoader(Context context, VpaidSize size) {
        this.context = context;
        this.size = size;
    }

    public void load(String urlOrXml, Callback callback) {
        AsyncExecutor.getExecutor().execute(() -> {
            try {
                AdResponse response = read(urlOrXml);
                handler.post(() -> callback.onLoaded(response));
            } catch (VastException e) {
                // The code replaces [ERRORCODE] in each collected URL; for example, an ad without
                // an MP4 sends 403.
                for (String url : errorUrls) {
                    TrackingHelper.track(context, url, Integer.toString(e.code), true);
                }
                handler.post(() -> callback.onError(new VpaidError(e.getMessage())));
            }
        });
    }

    /**
     * Each pass binds one document; a trimmed string not starting with "<" is taken as a URL and
     * fetched.
     */
    private AdResponse read(String urlOrXml) throws VastException {
        List<Ad> wrappers = new ArrayList<>();
        String document = urlOrXml.trim();
        while (true) {
            if (!document.startsWith("<")) document = fetch(document);
            Vast vast;
            try {
                vast = (Vast) XmlBinder.fromXml(document, Vast.class);
            } catch (Exception e) {
                throw new VastException(100, "Invalid VAST document: " + e);
            }
            // Error 303 when the document has no Ad; any Ad after the first is ignored.
            if (vast.ads == null || vast.ads.isEmpty()) throw new VastException(303, "VAST has no ad");
            Ad ad = vast.ads.get(0);
            if (ad.wrapper == null) {
                // An Ad with neither InLine nor Wrapper still goes to createResponse, which fails
                // it with 201.
                if (ad.inLine != null) addAll(errorUrls, ad.inLine.errors);
                return createResponse(ad, wrappers);
            }
            addAll(errorUrls, ad.wrapper.errors);
            wrappers.add(ad);
            // The check runs after adding, so five wrappers pass and a sixth fails with 302.
            if (wrappers.size() > WRAPPER_LIMIT) throw new VastException(302, "Too many VAST wrappers");
            // The trimmed VASTAdTagURI is the next pass's input and, not starting with "<", gets
            // fetched.
            document = text(ad.wrapper.adTagUri);
        }
    }

    private AdResponse createResponse(Ad ad, List<Ad> wrappers) throws VastException {
        // The first creative with a Linear is used.
        Linear linear = ad.inLine == null ? null : findLinear(ad.inLine.creatives);
        if (linear == null) throw new VastException(201, "VAST ad has no linear creative");
        MediaFile media = findMedia(linear);
        if (media == null) throw new VastException(403, "VAST ad has no MP4 media file");

        String clickThrough = linear.videoClicks == null ? null : text(linear.videoClicks.clickThrough);
        // The duration feeds the percentage form of the skip offset: a duration of 00:00:30 with
        // skipoffset 25% gives 7500 ms.
        AdResponse response = new AdResponse(text(media.url),
                parseSkipOffset(linear.skipOffset, parseTime(text(linear.duration))), clickThrough);
        response.errors.addAll(errorUrls);
        // The InLine's trackers come first, then each wrapper's from the outermost inward.
        addTrackers(response, ad.inLine.impressions, ad.inLine.creatives);
        for (Ad wrapper : wrappers) {
            addTrackers(response, wrapper.wrapper.impressions, wrapper.wrapper.creatives);
        }
        return response;
    }

    /**
     * Appends without removing duplicates; creatives without a Linear still contribute their
     * impressions.
     */
    private static void addTrackers(AdResponse response, List<VastText> impressions, Creatives creatives) {
        addAll(response.impressions, impressions);
        Linear linear = findLinear(creatives);
        if (linear == null) return;
        if (linear.videoClicks != null) addAll(response.clickTrackers, linear.videoClicks.clickTrackings);
        if (linear.trackingEvents == null || linear.trackingEvents.trackings == null) return;
        for (Tracking tracking : linear.trackingEvents.trackings) {
            // Keyed by the event attribute as written, so getTrackers must use the same spelling.
            List<String> urls = response.trackers.get(tracking.event);
            if (urls == null) {
                urls = new ArrayList<>();
                response.trackers.put(tracking.event, urls);
            }
            urls.add(text(tracking.url));
        }
    }

    private static Linear findLinear(Creatives creatives) {
        if (creatives == null || creatives.creatives == null) return null;
        for (Creative creative : creatives.creatives) {
            if (creative.linear != null) return creative.linear;
        }
        return null;
    }

    /**
     * Among MP4 files with a non-blank URL, keeps the one whose width is closest to the player's,
     * and the earlier file on a tie. For a player 640 wide, widths 480, 800 and 720 give gaps of
     * 160, 160 and 80, so 720 wins.
     */
    private MediaFile findMedia(Linear linear) {
        MediaFile found = null;
        if (linear.mediaFiles == null || linear.mediaFiles.mediaFiles == null) return null;
        for (MediaFile media : linear.mediaFiles.mediaFiles) {
            if (!"video/mp4".equals(media.type) || text(media.url) == null) continue;
            if (found == null || Math.abs(media.width - size.getWidth()) < Math.abs(found.width - size.getWidth())) {
                found = media;
            }
        }
        return found;
    }

    /**
     * "HH:MM:SS" or "HH:MM:SS.mmm" in milliseconds; -1 when missing or not a time.
     */
    private static int parseTime(String time) {
        if (time == null) return -1;
        String[] parts = time.split(":");
        if (parts.length != 3) return -1;
        try {
            // Seconds may be fractional and are rounded: "01:02:03.5" gives (3600+120)*1000 + 3500
            // = 3723500.
            return (int) ((Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60) * 1000L
                    + Math.round(Double.parseDouble(parts[2]) * 1000));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * A time, or a percentage of the duration; -1 for an ad without a skip offset.
     */
    private static int parseSkipOffset(String offset, int duration) {
        if (offset == null) return -1;
        offset = offset.trim();
        // A percentage needs a known duration; otherwise "25%" reaches parseTime, splits into one
        // part and gives -1. The result is truncated: 10% of 15005 gives 1500.
        if (offset.endsWith("%") && duration >= 0) {
            try {
                return (int) (duration * Double.parseDouble(offset.substring(0, offset.length() - 1)) / 100);
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return parseTime(offset);
    }

    private static String fetch(String url) throws VastException {
        // The body is read only on a 2xx answer; any other status, an IO failure or a URL the
        // request builder rejects becomes error 301.
        try (Response response = HttpHelper.INSTANCE.getClient().newCall(new Request.Builder().url(url).build()).execute()) {
            String body = response.isSuccessful() ? HttpHelper.INSTANCE.readResponseBody(response) : null;
            if (body == null) throw new IOException("Response " + response.code());
            return body.trim();
        } catch (IOException | IllegalArgumentException e) {
            throw new VastException(301, "VAST request failed: " + e);
        }
    }

    private static void addAll(List<String> urls, List<VastText> elements) {
        if (elements == null) return;
        for (VastText element : elements) {
            String url = text(element);
            if (url != null) urls.add(url);
        }
    }

    private static String text(VastText element) {
        return element == null ? null : text(element.text);
    }

    /**
     * The text of an element without the whitespace around it; null when empty.
     */
    private static String text(String text) {
        return text == null || text.trim().isEmpty() ? null : text.trim();
    }

    /**
     * A failure with its VAST error code.
     */
    private static final class VastException extends Exception {
        /**
         * The VAST error code that load puts in place of [ERRORCODE].
         */
        final int code;

        VastException(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
