/*
 * Contract for a player that loads and drives a VPAID creative. It offers setters for slot, tag,
 * parameters, autostart, loop, skipping, creative data and model, along with playback controls
 * such as init, start, pause, resume, stop, mute, skip, expand and collapse. callJavaScript sends
 * a callback string and returns its result through a NativeCallback. getErrors, getResponse and
 * getViewabilityTracker expose player state to callers.
 */
package com.velvovik.exchange.sdk.vpaid;

import android.view.View;

import com.velvovik.exchange.sdk.models.AdSettings;
import com.velvovik.exchange.sdk.viewability.VideoViewabilitySession;
import com.velvovik.exchange.sdk.viewability.baseom.ObstructionReason;
import com.velvovik.exchange.sdk.vpaid.response.AdResponse;
import com.velvovik.exchange.sdk.vpaid.utils.NativeCallback;

import java.util.List;

public interface VpaidPlayer {

    /**
     * Set through setEventListener; its single method signals that the ad has completed.
     */
    interface OnCompleteListener {
        void onComplete();
    }

    void initAd();
    void startAd();
    void hideAd();
    void loadCreative(String creative);
    void setAdSlot(String adSlot);
    void resumeAd();
    void pauseAd();
    void stopAd();
    void callJavaScript(String callback, NativeCallback nativeCallback);
    void setAutoStart(Boolean autoStart);
    void setLoop(Boolean loop);
    void setAdParameters(String adParameters);
    void setAdTag(String adTagUrl);
    void setSkippable(Boolean skippable);
    /**
     * The view, obstruction reason and description are passed on for viewability measurement of
     * this player.
     */
    void addFriendlyObstruction(View view, ObstructionReason reason, String description);
    VideoViewabilitySession getViewabilityTracker();
    void setAdModel(AdSettings adModel);
    void setCreativeName(String creativeName);

    void muteAd();
    void restartAd();
    void setEventListener(OnCompleteListener eventListener);
    void skipAd();
    void unmuteAd();
    void setFullscreen(boolean isFullscreen);
    void notifyAdStopped();
    void destroy();

    List getErrors();
    void setContainer(VpaidContainer container);
    void collapseAd();
    void expandAd();

    void setCreativeData(String creativeData);
    void setAdsEnabled(boolean isEnabled);
    AdResponse getResponse();

    void setMuted(boolean muted);

    int getVolume();
}
