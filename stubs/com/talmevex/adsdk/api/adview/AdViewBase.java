// Stand-in for the Talmevex SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.talmevex.adsdk.api.adview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import com.talmevex.adsdk.inner.a.AbstractViewImpl;

/**
 * Base of the native ad views; each view's behaviour is in the impl it creates.
 */
public abstract class AdViewBase extends FrameLayout {

    private AbstractViewImpl viewImpl;

    public AdViewBase(Context context) {
        super(context);
    }

    public AdViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected abstract AbstractViewImpl createViewImpl();

    /**
     * Created on first use, after the subclass is constructed.
     */
    protected final AbstractViewImpl getViewImpl() {
        if (viewImpl == null) {
            viewImpl = createViewImpl();
        }
        return viewImpl;
    }
}
