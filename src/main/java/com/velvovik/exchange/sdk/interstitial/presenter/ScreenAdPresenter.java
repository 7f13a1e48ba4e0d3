/*
 * Presents an exchange ad by putting it in AdCache under a fresh id and opening
 * InterstitialActivity with that id. loadAd stores the ad and reports it loaded on a later
 * main-thread turn, and show registers a local receiver for every interstitial event and then
 * starts the screen. Events carrying this presenter's id are mapped to the listener's shown,
 * clicked, error and closed callbacks. destroy stops further callbacks, unregisters the receiver
 * and removes the cached ad, so it has to come after the screen has read the ad from the cache.
 */
package com.velvovik.exchange.sdk.interstitial.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.velvovik.exchange.sdk.PlaybackListener;
import com.velvovik.exchange.sdk.VideoStateListener;
import com.velvovik.exchange.sdk.interstitial.InterstitialActivity;
import com.velvovik.exchange.sdk.interstitial.InterstitialEvents;
import com.velvovik.exchange.sdk.models.AdDisplayConfig;
import com.velvovik.exchange.sdk.models.AdResponse;
import com.velvovik.exchange.sdk.utils.AdCache;
import com.velvovik.exchange.sdk.utils.LocalBroadcaster;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Presents an HTML/MRAID or a VAST video ad in InterstitialActivity and hears its events as local
 * broadcasts. The markup or the loaded VAST is at hand, so the ad is ready once loadAd is called.
 */
class ScreenAdPresenter implements AdPresenter {

    /**
     * Shared by all presenters: the first id handed out is 1 and each new presenter gets the next,
     * so two presenters in one process never share an id.
     */
    private static final AtomicLong lastAdId = new AtomicLong();

    private final Context context;
    private final AdResponse ad;
    private final AdDisplayConfig closeDelay;
    /**
     * The id serves both as the AdCache key, as a string, and as the broadcast id carried by the
     * screen's events.
     */
    private final long adId = lastAdId.incrementAndGet();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private BroadcastReceiver receiver;
    private boolean destroyed = false;

    ScreenAdPresenter(Context context, AdResponse ad, AdDisplayConfig closeDelay, Listener listener) {
        this.context = context;
        this.ad = ad;
        this.closeDelay = closeDelay;
        this.listener = listener;
    }

    @Override
    public void loadAd(PlaybackListener playbackListener) {
        AdCache.put(Long.toString(adId), ad);
        // Posted rather than called directly, so onLoaded reaches the listener after loadAd
        // returns, and does not reach it at all if the presenter is destroyed first.
        handler.post(() -> {
            if (!destroyed && listener != null) listener.onLoaded(this);
        });
    }

    @Override
    public void show() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts for other ads carry other ids and are ignored; a missing id reads as
                // 0, which no presenter is given.
                if (intent.getLongExtra("casx_broadcastId", 0) == adId) {
                    onEvent(intent.getAction());
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        // The filter takes every event action, but onEvent acts on only four of them, so
        // PLAYABLE_SKIP_CLICK arrives and is ignored.
        for (InterstitialEvents.Event event : InterstitialEvents.Event.values()) {
            filter.addAction(event.getAction());
        }
        LocalBroadcaster.getInstance(context).registerReceiver(receiver, filter);
        Intent intent = InterstitialActivity.createIntent(context, adId, closeDelay.getDelay());
        // Android needs this flag to start an activity from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void onEvent(String action) {
        // After destroy, or once the listener has been set to null, every event is dropped.
        if (destroyed || listener == null) return;
        if (InterstitialEvents.Event.SHOW.getAction().equals(action)) {
            listener.onShown(this);
        } else if (InterstitialEvents.Event.CLICK.getAction().equals(action)) {
            listener.onClicked(this);
        } else if (InterstitialEvents.Event.ERROR.getAction().equals(action)) {
            listener.onError(this);
        } else if (InterstitialEvents.Event.DISMISS.getAction().equals(action)) {
            listener.onClosed(this);
        }
    }

    /**
     * The ad's screen pauses its creative itself when it leaves the foreground.
     */
    @Override
    public void pause() {
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * HTML ads have no video state to report.
     */
    @Override
    public void setOptions(VideoStateListener listener) {
    }

    @Override
    public void destroy() {
        // Set first, so a load result already posted or an event already queued is dropped.
        destroyed = true;
        // Null when show was never called, in which case there is nothing to unregister.
        if (receiver != null) {
            LocalBroadcaster.getInstance(context).unregisterReceiver(receiver);
        }
        AdCache.remove(Long.toString(adId));
    }
}
