package com.velvovik.exchange.sdk.vpaid.models.vast;

import com.velvovik.exchange.sdk.vpaid.xml.XmlAttribute;
import com.velvovik.exchange.sdk.vpaid.xml.XmlElement;

/**
 * A video: its media files, duration and skip offset ("HH:MM:SS" or a percentage), clicks and
 * tracking events.
 */
public class Linear extends VastContainer {
    /**
     * Raw text. A percentage needs a valid Duration, or the ad is treated as not skippable.
     */
    @XmlAttribute("skipoffset")
    public String skipOffset;
    @XmlElement("Duration")
    public VastText duration;
    @XmlElement("TrackingEvents")
    public TrackingEvents trackingEvents;
    @XmlElement("VideoClicks")
    public VideoClicks videoClicks;
    @XmlElement("MediaFiles")
    public MediaFiles mediaFiles;
}
