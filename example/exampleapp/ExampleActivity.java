package exampleapp;

import android.app.Activity;
import android.os.Bundle;

import com.cleversolutions.ads.AdCallback;
import com.cleversolutions.ads.AdLoadCallback;
import com.cleversolutions.ads.AdStatusHandler;
import com.cleversolutions.ads.AdType;
import com.cleversolutions.ads.MediationManager;
import com.cleversolutions.ads.android.CAS;

/**
 * An app's activity: it starts the ads SDK, shows an interstitial once one is loaded, and prints
 * each callback it gets.
 */
public class ExampleActivity extends Activity {

    public MediationManager manager;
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
                    manager.loadInterstitial();
                })
                .build(this);
        manager.getOnAdLoadEvent().add(new AdLoadCallback() {
            @Override
            public void onAdLoaded(AdType type) {
                System.out.println("onAdLoaded: " + type);
                if (type == AdType.Interstitial) manager.showInterstitial(ExampleActivity.this, showCallback);
            }

            @Override
            public void onAdFailedToLoad(AdType type, String error) {
                System.out.println("onAdFailedToLoad: " + type + ", " + error);
                finished = true;
            }
        });
    }
}
