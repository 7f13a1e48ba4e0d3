/*
 * An ad given in place: its Impression and Error URL elements, plus the Creatives holding its
 * video.
 */
package com.velvovik.exchange.sdk.vpaid.models.vast;

import com.velvovik.exchange.sdk.vpaid.xml.XmlElement;

import java.util.List;

public class InLine extends VastContainer {
    @XmlElement("Impression")
    public List<VastText> impressions;
    @XmlElement("Error")
    public List<VastText> errors;
    @XmlElement("Creatives")
    public Creatives creatives;
}
