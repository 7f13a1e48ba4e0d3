// Stand-in for the Talmevex SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.talmevex.adsdk.api.adview;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The slot of the AdChoices icon in a native ad layout.
 */
public class AdChoiceView extends FrameLayout {

    public AdChoiceView(Context context) {
        super(context);
    }
}
