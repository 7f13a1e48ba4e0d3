// Stand-in for the Talmevex SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.talmevex.adsdk.inner.g.b;

import android.view.View;

public interface AdClickListener {
    void onAdClick(View view);
}
