package com.velvovik.mediation.core;

import android.view.View;

import com.velvovik.internal.content.ViewImpressionTracker;
import com.velvovik.internal.mediation.AdapterRegistry;
import com.velvovik.mediation.api.MediationAdListener;
import com.velvovik.sdk.AdRevenuePrecision;

/**
 * Base of the ads that adapters create: holds the MediationAd state and reports the events of the
 * ad to its listener.
 */
public abstract class MediationAdBase implements MediationAd {

    /**
     * 0 means the source is not known yet; getSourceName then asks the registry for source 0.
     */
    private int source = 0;
    /**
     * Starts empty, not null, as MediationAd promises for an unset unit id.
     */
    private String unitId = "";
    private double costPerMille = 0.0;
    /**
     * FLOOR until the adapter reports a price, so the core prices the ad at the request floor.
     */
    private int revenuePrecision = AdRevenuePrecision.FLOOR;
    private String creativeId = null;
    private MediationParameters extras = null;
    private MediationAdListener listener = null;
    private ViewImpressionTracker internalImpressionTracker = null;

    @Override
    public String getSourceName() {
        // Looks the code up in the registry on each call, so a change of source shows at once.
        return AdapterRegistry.INSTANCE.getAdSource(source).getName();
    }

    @Override
    public int getSource() {
        return source;
    }

    @Override
    public void setSource(int source) {
        this.source = source;
    }

    /**
     * Derived from the registry, as for bids; assignment is ignored.
     */
    @Deprecated
    @Override
    public int getSourceId() {
        return AdapterRegistry.INSTANCE.getAdSource(source).getId();
    }

    /**
     * Does nothing: getSourceId always derives the id from the source.
     */
    @Deprecated
    @Override
    public void setSourceId(int sourceId) {
    }

    @Override
    public String getUnitId() {
        return unitId;
    }

    @Override
    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    @Override
    public double getCostPerMille() {
        return costPerMille;
    }

    @Override
    public void setCostPerMille(double costPerMille) {
        this.costPerMille = costPerMille;
    }

    @Override
    public int getRevenuePrecision() {
        return revenuePrecision;
    }

    @Override
    public void setRevenuePrecision(int revenuePrecision) {
        this.revenuePrecision = revenuePrecision;
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }

    @Override
    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    @Override
    public MediationParameters getExtras() {
        return extras;
    }

    @Override
    public void setExtras(MediationParameters extras) {
        this.extras = extras;
    }

    @Override
    public MediationAdListener getListener() {
        return listener;
    }

    @Override
    public void setListener(MediationAdListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isExpired() {
        // Never expires here; MediationSingleAdBase overrides this with its own flag.
        return false;
    }

    /**
     * Subclasses release their network objects after calling super.
     */
    @Override
    public void destroy() {
        // Read into a local and cleared before close, so a second destroy, or one from inside
        // close, does not close the tracker twice.
        ViewImpressionTracker tracker = internalImpressionTracker;
        if (tracker != null) {
            internalImpressionTracker = null;
            tracker.close();
        }
    }

    /**
     * Called by the impression tracker once the view has been seen.
     */
    public void onViewImpression(View view) {
        // Read once into a local, so a listener cleared on another thread between the check and
        // the call cannot lead to a call on null.
        MediationAdListener listener = this.listener;
        if (listener != null) listener.onAdImpression(this);
    }

    public ViewImpressionTracker getInternalImpressionTracker() {
        return internalImpressionTracker;
    }

    /**
     * From here on destroy closes this tracker.
     */
    public void setInternalImpressionTracker(ViewImpressionTracker tracker) {
        this.internalImpressionTracker = tracker;
    }
}
