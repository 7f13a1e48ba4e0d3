// Stand-in for the Ogury SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.ogury.ad;

import android.content.Context;
import android.content.Intent;
import com.ogury.ad.common.OguryMediation;
import com.ogury.ad.interstitial.ui.InterstitialActivity;
import com.ogury.sdk.Ogury;

/**
 * A full-screen rewarded ad. A load answers on the main thread; show opens InterstitialActivity,
 * and an ad that was shown grants its reward before it reports the close.
 */
public class OguryRewardedAd {

    private final String adUnitId;
    private final OguryMediation mediation;
    private volatile OguryRewardedAdListener listener;
    private volatile boolean loaded;

    public OguryRewardedAd(Context context, String adUnitId, OguryMediation mediation) {
        this.adUnitId = adUnitId;
        this.mediation = mediation;
    }

    public void setListener(OguryRewardedAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void load(String bid) {
        AdLoads.MAIN.post(() -> {
            OguryAdError error = AdLoads.loadError(adUnitId);
            loaded = error == null;
            OguryRewardedAdListener listener = this.listener;
            if (listener == null) {
                return;
            }
            if (error == null) {
                listener.onAdLoaded(this);
            } else {
                listener.onAdError(this, error);
            }
        });
    }

    /**
     * Starts the ad's activity from the application context; an ad that is not loaded reports a
     * show error instead.
     */
    public void show() {
        Context app = Ogury.getApplicationContext();
        if (!loaded || app == null) {
            AdLoads.MAIN.post(() -> {
                OguryRewardedAdListener listener = this.listener;
                if (listener != null) {
                    listener.onAdError(this, AdLoads.notLoaded());
                }
            });
            return;
        }
        loaded = false;
        String id = InterstitialActivity.register(new InterstitialActivity.Presentation() {
            private boolean impression;

            @Override
            public void onShown() {
                OguryRewardedAdListener listener = OguryRewardedAd.this.listener;
                if (!impression && listener != null) {
                    listener.onAdImpression(OguryRewardedAd.this);
                }
                impression = true;
            }

            @Override
            public void onClicked() {
                OguryRewardedAdListener listener = OguryRewardedAd.this.listener;
                if (listener != null) {
                    listener.onAdClicked(OguryRewardedAd.this);
                }
            }

            @Override
            public void onClosed() {
                OguryRewardedAdListener listener = OguryRewardedAd.this.listener;
                if (listener == null) {
                    return;
                }
                if (impression) {
                    listener.onAdRewarded(OguryRewardedAd.this, new OguryReward());
                }
                listener.onAdClosed(OguryRewardedAd.this);
            }
        });
        Intent intent = new Intent(app, InterstitialActivity.class)
                .putExtra(InterstitialActivity.EXTRA_AD_ID, id)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }
}
