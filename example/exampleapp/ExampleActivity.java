package exampleapp;

import android.app.Activity;
import android.os.Bundle;

import com.cleversolutions.ads.MediationManager;
import com.cleversolutions.ads.android.CAS;

/**
 * An app's activity: it starts the ads SDK and prints each callback it gets.
 */
public class ExampleActivity extends Activity {

    public MediationManager manager;
    public volatile boolean finished;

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
                    finished = true;
                })
                .build(this);
    }
}
