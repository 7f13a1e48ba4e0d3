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
     * Static, so one script load is shared by every bridge instance in the process.
     */
    private static String cachedScript;
    private Partner partner = null;
    /**
     * Never set to false in this class, so isSessionActive always returns true here.
     */
    private boolean active = true;
    /**
     * Empty by default; it is passed as a context argument when sessions are created.
     */
    private String partnerName = "";
    private String partnerVersion = "";

    /**
     * Creates a new {@link OmidSdkBridge} for the specified {@link Application}.
     *
     * @param application the application to be used
     */
    public OmidSdkBridge(Application application) {
        super(application);
    }


    public String getScript() {
        // Reloads whenever the cache is null or empty, so an empty script result is never kept.
        if (TextUtils.isEmpty(cachedScript)) {
            cachedScript = ViewabilityAssets.getOmSdkScript();
        }
        return cachedScript;
    }

    @Override
    public Object getPartner() {
        // Despite its name, this builds non-skippable, non-autoplay VAST properties for the loaded
        // event.
        return VastProperties.createVastPropertiesForNonSkippableMedia(false, Position.STANDALONE);
    }

    @Override
    public Object createContext(Object mediaEvents) {
        // Despite its name, this creates MediaEvents from an AdSession; any other type throws
        // ClassCastException.
        return MediaEvents.createMediaEvents((AdSession) mediaEvents);
    }

    @Override
    public void attachEvents(Object mediaEvents, Object vastProperties) {
        // Any other argument types are ignored silently instead of throwing.
        if (mediaEvents instanceof AdEvents && vastProperties instanceof VastProperties) {
            ((AdEvents) mediaEvents).loaded((VastProperties) vastProperties);
        }
    }

    @Override
    public Object getAdEvents() {
        // Fixed configuration for native video: both impression and media events are owned by
        // native code.
        return AdSessionConfiguration.createAdSessionConfiguration(CreativeType.VIDEO, ImpressionType.BEGIN_TO_RENDER, Owner.NATIVE, Owner.NATIVE, false);
    }

    @Override
    public void setAdEvents(Object adevents) {
        if (adevents instanceof AdEvents) {
            ((AdEvents) adevents).impressionOccurred();
        }
    }

    @Override
    public Object getMediaEvents() {
        // Returns the Partner from the last createSession call; it is null until that call has
        // run.
        return partner;
    }

    @Override
    public void setMediaEvents(Object mediaEvents) {
        if (mediaEvents instanceof AdEvents) {
            ((AdEvents) mediaEvents).loaded();
        }
    }

    @Override
    public String getVersion() {
        // getVersion returns the partner name and getPartnerName returns the version;
        // createSession relies on this swapped pairing.
        return "Casai";
    }

    @Override
    public void setVersion(Object adSession) {
        // setVersion is the call that starts the AdSession.
        if (adSession instanceof AdSession) {
            ((AdSession) adSession).start();
        }
    }

    @Override
    public String getPartnerName() {
        return "4.9.0";
    }

    @Override
    public void setPartnerName(Object adSession) {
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
        return Omid.isActive();
    }

    @Override
    public boolean isSessionActive() {
        return active;
    }

    @Override
    public Object createSession() {
        // Builds a new Partner on every call and overwrites the stored one that createHtmlSession
        // later reads.
        partner = Partner.createPartner(getVersion(), getPartnerName());
        return partner;
    }

    @Override
    public Object createHtmlSession(WebView webView) {
        // Uses the stored Partner, so createSession must have run first or a null partner is
        // passed.
        return AdSessionContext.createHtmlAdSessionContext((Partner) getMediaEvents(),
                webView, partnerVersion, partnerName);
    }

    @Override
    public Object createSessionWithId(Integer skipOffsetSeconds) {
        // A null offset becomes -1; VideoViewabilitySession calls this only when the offset is
        // zero or more.
        return VastProperties.createVastPropertiesForSkippableMedia(
                skipOffsetSeconds != null ? skipOffsetSeconds : -1,
                /* autoPlay= */ false,
                Position.STANDALONE);
    }

    @Override
    public Object createSessionFor(Object adSession) {
        return AdEvents.createAdEvents((AdSession) adSession);
    }

    @Override
    public Object createSessionWith(Object adSessionConfiguration, Object adSessionContext) {
        return AdSession.createAdSession((AdSessionConfiguration) adSessionConfiguration, (AdSessionContext) adSessionContext);
    }

    @Override
    public Object createSessionForViews(List verificationResources) {
        List verificationResources2 = new ArrayList();
        // The unchecked cast means an entry that is not an OmidPartner throws ClassCastException.
        for (Iterator it = ((List<OmidPartner>) verificationResources).iterator(); it.hasNext(); ) {
            OmidPartner verificationResource = (OmidPartner) it.next();
            verificationResources2.add(VerificationScriptResource.createVerificationScriptResourceWithParameters(verificationResource.getName(), verificationResource.getUrl(), verificationResource.getVersion()));
        }

        // The argument order here, name then version, is the reverse of the order in
        // createHtmlSession.
        return AdSessionContext.createNativeAdSessionContext((Partner) createSession(), this.getScript(), verificationResources2, partnerName, partnerVersion);
    }

    @Override
    public Object createSessionFlag(boolean redirect) {
        Owner entry = Owner.NATIVE;
        if (redirect) {
            // true marks JavaScript as the owner and false marks native code.
            entry = Owner.JAVASCRIPT;
        }
        return entry;
    }

    @Override
    public Object createSessionFlagged(boolean creativeType, Object owner) {
        final CreativeType creativeType2 =
                creativeType ? CreativeType.DEFINED_BY_JAVASCRIPT : CreativeType.HTML_DISPLAY;
        final ImpressionType impressionType =
                creativeType ? ImpressionType.DEFINED_BY_JAVASCRIPT : ImpressionType.BEGIN_TO_RENDER;
        // Without JavaScript ownership there are no media events, so their owner is NONE.
        Owner videoEventsOwner = creativeType ? (Owner) owner : Owner.NONE;

        return AdSessionConfiguration.createAdSessionConfiguration(
                creativeType2, impressionType, (Owner) owner, videoEventsOwner, false);
    }

    @Override
    public void initOmid(Application application) {
        Omid.activate(application);
    }

    @Override
    public void sendVideoEvent(Enum event, Object mediaEvents) {
        if (mediaEvents instanceof MediaEvents) {
            // Throws ClassCastException if the event is not a VideoEvent; unlisted events are
            // ignored.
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
                case CLICK:
                    ((MediaEvents) mediaEvents).adUserInteraction(InteractionType.CLICK);
                    break;
                default:
            }
        }

    }

    @Override
    public void setDuration(Object mediaEvents, float volume) {
        if (mediaEvents instanceof MediaEvents) {
            ((MediaEvents) mediaEvents).volumeChange(volume);
        }
    }

    @Override
    public void setVideoVolume(Object parameters, float duration, float volume) {
        if (parameters instanceof MediaEvents) {
            ((MediaEvents) parameters).start(duration, volume);
        }
    }

    @Override
    public void addFriendlyObstruction2(Object adSession, View mraidView) {
        if (adSession instanceof AdSession) {
            ((AdSession) adSession).registerAdView(mraidView);
        }
    }


    @Override
    public void addObstructionWithReason(Object adSession, View view, Enum reason, String description) {
        if (adSession instanceof AdSession) {
            final FriendlyObstructionPurpose omidPurpose =
                    reason == ObstructionReason.VIDEO_CONTROLS
                            ? FriendlyObstructionPurpose.VIDEO_CONTROLS : FriendlyObstructionPurpose.OTHER;
            ((AdSession) adSession).addFriendlyObstruction(view, omidPurpose, description);
        }
    }
}
