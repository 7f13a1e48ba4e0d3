package com.velvovik.exchange.sdk.vpaid.models.vast;

import com.velvovik.exchange.sdk.vpaid.xml.XmlAttribute;
import com.velvovik.exchange.sdk.vpaid.xml.XmlText;

/**
 * The URL called on a playback event: start, firstQuartile, midpoint, thirdQuartile, complete,
 * skip, pause, resume, mute, unmute.
 */
public class Tracking extends VastElement {
    /**
     * Matched exactly, case included, by AdResponse.getTrackers.
     */
    @XmlAttribute("event")
    public String event;
    @XmlText
    public String url;
}
