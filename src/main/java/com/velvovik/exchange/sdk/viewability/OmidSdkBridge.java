/*
 * Maps the abstract OmidAdapter calls, which pass sessions, events and properties around as plain
 * Object, onto the OM SDK library types. Callers build a session in steps: a Partner from
 * createPartner (directly or inside createNativeContext), then a context and a configuration,
 * createAdSession, registerAdView, createAdEvents or createMediaEvents, and startSession, ending
 * with finishSession. The send and lifecycle methods check each Object with instanceof and quietly
 * do nothing on a mismatch or null. createAdEvents, createMediaEvents and createAdSession cast
 * directly instead, so a wrong type throws ClassCastException. The stored Partner is the state
 * linking createPartner to createHtmlContext, and the OM script is cached in a static field shared
 * by every instance.
 */
package com.velvovik.exchange.sdk.viewability;

import android.app.Application;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.velvovik.exchange.sdk.viewability.baseom.ObstructionReason;
import com.velvovik.exchange.sdk.viewability.baseom.OmidAdapter;
import com.velvovik.exchange.sdk.viewability.baseom.OmidPartner;
import com.velvovik.exchange.sdk.viewability.baseom.VideoEvent;
import com.iab.omid.library.casai.Omid;
import com.iab.omid.library.casai.adsession.AdEvents;
import com.iab.omid.library.casai.adsession.AdSession;
import com.iab.omid.library.casai.adsession.AdSessionConfiguration;
import com.iab.omid.library.casai.adsession.AdSessionContext;
import com.iab.omid.library.casai.adsession.CreativeType;
import com.iab.omid.library.casai.adsession.FriendlyObstructionPurpose;
import com.iab.omid.library.casai.adsession.ImpressionType;
import com.iab.omid.library.casai.adsession.Owner;
import com.iab.omid.library.casai.adsession.Partner;
import com.iab.omid.library.casai.adsession.VerificationScriptResource;
import com.iab.omid.library.casai.adsession.media.InteractionType;
import com.iab.omid.library.casai.adsession.media.MediaEvents;
import com.iab.omid.library.casai.adsession.media.Position;
import com.iab.omid.library.casai.adsession.media.VastProperties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An implementation of a {@link OmidAdapter} which uses IAB Open Mobile Measurement SDK for functioning.
 */
public class OmidSdkBridge extends OmidAdapter  {

    private static final String TAG = OmidSdkBridge.class.getSimpleName();

    /**
     * Static, so every bridge instance shares one copy; getScript fills it on first use.
     */
    private static String cachedScript;
    private Partner partner = null;
    /**
     * Private and never reassigned in this class, so isSessionActive reports true for every
     * instance.
     */
    private boolean active = true;
    /**
     * Both this field and contentUrl are never reassigned here and are passed unchanged to the
     * HTML and native contexts.
     */
    private String customReferenceData = "";
    private String contentUrl = "";

    /**
     * Creates a new {@link OmidSdkBridge} for the specified {@link Application}.
     *
     * @param application the application to be used
     */
    public OmidSdkBridge(Application application) {
        super(application);
    }


    public String getScript() {
        // A null or empty cache triggers a load from ViewabilityAssets, which throws if it has no
        // Application or no asset path yields the script; that exception reaches the caller, such
        // as createNativeContext.
        if (TextUtils.isEmpty(cachedScript)) {
            cachedScript = ViewabilityAssets.getOmSdkScript();
        }
        return cachedScript;
    }

    @Override
    public Object createNonSkippableVastProperties() {
        // Non-autoplay VAST properties for the loaded event.
        return VastProperties.createVastPropertiesForNonSkippableMedia(false, Position.STANDALONE);
    }

    @Override
    public Object createMediaEvents(Object adSession) {
        // Any type other than AdSession throws ClassCastException.
        return MediaEvents.createMediaEvents((AdSession) adSession);
    }

    @Override
    public void sendLoaded(Object adEvents, Object vastProperties) {
        // If either argument has the wrong type or is null, the loaded event is not sent and no
        // error is raised.
        if (adEvents instanceof AdEvents && vastProperties instanceof VastProperties) {
            ((AdEvents) adEvents).loaded((VastProperties) vastProperties);
        }
    }

    @Override
    public Object createVideoConfiguration() {
        // Both the impression and the media events are owned natively, and the impression counts
        // once rendering begins.
        return AdSessionConfiguration.createAdSessionConfiguration(CreativeType.VIDEO, ImpressionType.BEGIN_TO_RENDER, Owner.NATIVE, Owner.NATIVE, false);
    }

    @Override
    public void sendImpression(Object adEvents) {
        if (adEvents instanceof AdEvents) {
            ((AdEvents) adEvents).impressionOccurred();
        }
    }

    @Override
    public Object getPartner() {
        // Returns the Partner from the last createPartner call; it is null until that call has
        // run.
        return partner;
    }

    @Override
    public void sendLoaded(Object adEvents) {
        if (adEvents instanceof AdEvents) {
            ((AdEvents) adEvents).loaded();
        }
    }

    @Override
    public String getPartnerName() {
        return "Casai";
    }

    @Override
    public void startSession(Object adSession) {
        if (adSession instanceof AdSession) {
            ((AdSession) adSession).start();
        }
    }

    @Override
    public String getPartnerVersion() {
        return "4.9.0";
    }

    @Override
    public void finishSession(Object adSession) {
        if (adSession instanceof AdSession) {
            ((AdSession) adSession).finish();
        }
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public boolean isAvailable() {
        // Reports library activation from initOmid, which is separate from the per-instance active
        // flag.
        return Omid.isActive();
    }

    @Override
    public boolean isSessionActive() {
        return active;
    }

    @Override
    public Object createPartner() {
        // Builds a new Partner on every call and overwrites the stored one that createHtmlContext
        // later reads.
        partner = Partner.createPartner(getPartnerName(), getPartnerVersion());
        return partner;
    }

    @Override
    public Object createHtmlContext(WebView webView) {
        // Uses the stored Partner, so createPartner must have run first or a null partner is
        // passed.
        return AdSessionContext.createHtmlAdSessionContext((Partner) getPartner(),
                webView, contentUrl, customReferenceData);
    }

    @Override
    public Object createSkippableVastProperties(Integer skipOffsetSeconds) {
        // A null offset becomes -1. For example, an offset of 5 builds skippable properties with
        // skip offset 5, autoplay off and a standalone position.
        return VastProperties.createVastPropertiesForSkippableMedia(
                skipOffsetSeconds != null ? skipOffsetSeconds : -1,
                /* autoPlay= */ false,
                Position.STANDALONE);
    }

    @Override
    public Object createAdEvents(Object adSession) {
        return AdEvents.createAdEvents((AdSession) adSession);
    }

    @Override
    public Object createAdSession(Object adSessionConfiguration, Object adSessionContext) {
        return AdSession.createAdSession((AdSessionConfiguration) adSessionConfiguration, (AdSessionContext) adSessionContext);
    }

    @Override
    public Object createNativeContext(List verificationResources) {
        // Collects one verification script resource per entry, in list order; an empty input list
        // gives an empty resource list.
        List scriptResources = new ArrayList();
        // Each entry is cast to OmidPartner, so an entry of another type throws
        // ClassCastException, which VideoViewabilitySession.startSession catches and logs.
        for (Iterator it = ((List<OmidPartner>) verificationResources).iterator(); it.hasNext(); ) {
            OmidPartner verificationResource = (OmidPartner) it.next();
            scriptResources.add(VerificationScriptResource.createVerificationScriptResourceWithParameters(verificationResource.getName(), verificationResource.getUrl(), verificationResource.getVersion()));
        }

        // Calls createPartner rather than getPartner, so each native context gets a fresh Partner
        // that also replaces the stored one; getScript here may throw if the script asset cannot
        // be read.
        return AdSessionContext.createNativeAdSessionContext((Partner) createPartner(), this.getScript(), scriptResources, contentUrl, customReferenceData);
    }

    @Override
    public Object createOwner(boolean javascript) {
        // Native ownership is the default whenever the creative's events are not owned by
        // JavaScript.
        Owner owner = Owner.NATIVE;
        if (javascript) {
            owner = Owner.JAVASCRIPT;
        }
        return owner;
    }

    @Override
    public Object createHtmlConfiguration(boolean javascript, Object owner) {
        // With javascript true, the creative and impression types are JavaScript-defined and the
        // media events take the passed owner. With false, they are HTML display and
        // begin-to-render, and there is no media events owner.
        final CreativeType creativeType =
                javascript ? CreativeType.DEFINED_BY_JAVASCRIPT : CreativeType.HTML_DISPLAY;
        final ImpressionType impressionType =
                javascript ? ImpressionType.DEFINED_BY_JAVASCRIPT : ImpressionType.BEGIN_TO_RENDER;
        // HtmlViewabilitySession passes createOwner(mraid), so an MRAID creative gets JAVASCRIPT
        // as both the impression owner and the media events owner.
        Owner videoEventsOwner = javascript ? (Owner) owner : Owner.NONE;

        return AdSessionConfiguration.createAdSessionConfiguration(
                creativeType, impressionType, (Owner) owner, videoEventsOwner, false);
    }

    @Override
    public void initOmid(Application application) {
        Omid.activate(application);
    }

    @Override
    public void sendVideoEvent(Enum event, Object mediaEvents) {
        if (mediaEvents instanceof MediaEvents) {
            // The event is cast to VideoEvent, so another enum type throws ClassCastException and
            // a null event throws NullPointerException; VideoEvent constants with no case fall
            // through to default and send nothing.
            switch ((VideoEvent) event) {
                case FIRST_QUARTILE:
                    ((MediaEvents) mediaEvents).firstQuartile();
                    break;
                case MIDPOINT:
                    ((MediaEvents) mediaEvents).midpoint();
                    break;
                case THIRD_QUARTILE:
                    ((MediaEvents) mediaEvents).thirdQuartile();
                    break;
                case COMPLETE:
                    ((MediaEvents) mediaEvents).complete();
                    break;
                case PAUSE:
                    ((MediaEvents) mediaEvents).pause();
                    break;
                case RESUME:
                    ((MediaEvents) mediaEvents).resume();
                    break;
                case BUFFER_START:
                    ((MediaEvents) mediaEvents).bufferStart();
                    break;
                case BUFFER_FINISH:
                    ((MediaEvents) mediaEvents).bufferFinish();
                    break;
                case SKIPPED:
                    ((MediaEvents) mediaEvents).skipped();
                    break;
                // A click is reported as a user interaction of type CLICK, not as its own media
                // event.
                case CLICK:
                    ((MediaEvents) mediaEvents).adUserInteraction(InteractionType.CLICK);
                    break;
                default:
            }
        }

    }

    @Override
    public void sendVolumeChange(Object mediaEvents, float volume) {
        if (mediaEvents instanceof MediaEvents) {
            ((MediaEvents) mediaEvents).volumeChange(volume);
        }
    }

    @Override
    public void sendStart(Object mediaEvents, float duration, float volume) {
        // VideoViewabilitySession passes volume 0 for muted and 1 for unmuted.
        if (mediaEvents instanceof MediaEvents) {
            ((MediaEvents) mediaEvents).start(duration, volume);
        }
    }

    @Override
    public void registerAdView(Object adSession, View adView) {
        if (adSession instanceof AdSession) {
            ((AdSession) adSession).registerAdView(adView);
        }
    }


    @Override
    public void addObstructionWithReason(Object adSession, View view, Enum reason, String description) {
        if (adSession instanceof AdSession) {
            // Only VIDEO_CONTROLS gets its own purpose; any other reason, including null, is
            // reported as OTHER.
            final FriendlyObstructionPurpose omidPurpose =
                    reason == ObstructionReason.VIDEO_CONTROLS
                            ? FriendlyObstructionPurpose.VIDEO_CONTROLS : FriendlyObstructionPurpose.OTHER;
            ((AdSession) adSession).addFriendlyObstruction(view, omidPurpose, description);
        }
    }
}
