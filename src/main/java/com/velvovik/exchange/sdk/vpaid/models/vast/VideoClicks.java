/*
 * Where a click on the video leads (ClickThrough), and the URLs called on each click
 * (ClickTracking).
 */
package com.velvovik.exchange.sdk.vpaid.models.vast;

import com.velvovik.exchange.sdk.vpaid.xml.XmlElement;

import java.util.List;

public class VideoClicks extends VastContainer {
    @XmlElement("ClickThrough")
    public VastText clickThrough;
    @XmlElement("ClickTracking")
    public List<VastText> clickTrackings;
}
