// Stand-in for the Ogury SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.ogury.sdk;

import com.ogury.core.OguryError;

public interface OguryOnStartListener {

    void onStarted();

    void onFailed(OguryError error);
}
