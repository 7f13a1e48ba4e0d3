// Stand-in for the Talmevex SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.talmevex.adsdk.engine.activityimpl;

import android.app.Activity;
import android.content.Intent;

/**
 * What ContainerActivity hosts: it is made with the activity and gets its lifecycle calls.
 */
public abstract class AbstractActivityImpl {

    protected final Activity activity;

    /**
     * The host's lifecycle state of the impl; the host sets 0 before onCreate.
     */
    public int state;

    protected AbstractActivityImpl(Activity activity) {
        this.activity = activity;
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onFinish() {
    }

    /**
     * The host does not finish itself on back; an impl that closes on back finishes it here.
     */
    public void onBackPressed() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
