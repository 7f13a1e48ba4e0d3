/*
 * Builds a mediation manager in test ad mode and, when its initialization completes, requests an
 * interstitial; the load callback registered on onAdLoadEvent then shows that interstitial with
 * showCallback. A banner view becomes the content and loads on its own. Each callback prints a
 * line, and finished turns true when the interstitial closes or fails to show, or when a load
 * event reports a failure.
 */
package exampleapp;

import android.app.Activity;
import android.os.Bundle;

import com.cleversolutions.ads.AdCallback;
import com.cleversolutions.ads.AdError;
import com.cleversolutions.ads.AdLoadCallback;
import com.cleversolutions.ads.AdStatusHandler;
import com.cleversolutions.ads.AdType;
import com.cleversolutions.ads.AdViewListener;
import com.cleversolutions.ads.MediationManager;
import com.cleversolutions.ads.android.CAS;
import com.cleversolutions.ads.android.CASBannerView;

/**
 * An app's activity: it starts the ads SDK, shows a banner and, once one is loaded, an
 * interstitial, and prints each callback it gets.
 */
public class ExampleActivity extends Activity {

    public MediationManager manager;
    /**
     * Written from the ad callbacks and polled by a loop; volatile makes each write visible to a
     * reader on another thread.
     */
    public volatile boolean finished;

    private final AdCallback showCallback = new AdCallback() {
        @Override
        public void onShown(AdStatusHandler ad) {
            System.out.println("onShown: " + ad.getNetwork() + ", cpm " + ad.getCpm());
        }

        @Override
        public void onShowFailed(String message) {
            System.out.println("onShowFailed: " + message);
            finished = true;
        }

        @Override
        public void onClicked() {
            System.out.println("onClicked");
        }

        @Override
        public void onComplete() {
            System.out.println("onComplete");
        }

        @Override
        public void onClosed() {
            System.out.println("onClosed");
            finished = true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = CAS.buildManager()
                .withCasId("demo")
                .withTestAdMode(true)
                .withCompletionListener(config -> {
                    System.out.println("onCASInitialized: error=" + config.getError()
                            + ", demo mode=" + config.getManager().isDemoAdMode()
                            + ", country=" + config.getCountryCode());
                    // Reads the field assigned from the result of build(), so this relies on the
                    // listener running after build() has returned.
                    manager.loadInterstitial();
                })
                .build(this);
        // The placement set here is what the impression listener below prints for each impression.
        manager.setPlacement("start");
        manager.setImpressionListener(ad -> System.out.println("onAdImpression: " + ad.getPlacement()
                + ", depth " + ad.getImpressionDepth()));

        // With no CAS ID of its own the banner loads for CAS.manager, the last built manager, so
        // it is created after build().
        CASBannerView banner = new CASBannerView(this);
        setContentView(banner);
        banner.setAdListener(new AdViewListener() {
            @Override
            public void onAdViewLoaded(CASBannerView view) {
                System.out.println("onAdViewLoaded");
            }

            @Override
            public void onAdViewFailed(CASBannerView view, AdError error) {
                System.out.println("onAdViewFailed: " + error.getMessage());
            }

            @Override
            public void onAdViewClicked(CASBannerView view) {
                System.out.println("onAdViewClicked");
            }

            @Override
            public void onAdViewPresented(CASBannerView view, AdStatusHandler info) {
                System.out.println("onAdViewPresented: " + info.getNetwork());
            }
        });
        banner.load();
        manager.getOnAdLoadEvent().add(new AdLoadCallback() {
            @Override
            public void onAdLoaded(AdType type) {
                System.out.println("onAdLoaded: " + type);
                // Only an interstitial load leads to a show, over this activity, and showCallback
                // ends the run on close or show failure.
                if (type == AdType.Interstitial) manager.showInterstitial(ExampleActivity.this, showCallback);
            }

            @Override
            public void onAdFailedToLoad(AdType type, String error) {
                System.out.println("onAdFailedToLoad: " + type + ", " + error);
                // A load failure of any type ends the run, so finished is set even when no
                // interstitial is shown.
                finished = true;
            }
        });
    }
}
