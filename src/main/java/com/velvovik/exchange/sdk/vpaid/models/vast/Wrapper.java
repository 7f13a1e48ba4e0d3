package com.velvovik.exchange.sdk.vpaid.models.vast;

import com.velvovik.exchange.sdk.vpaid.xml.XmlElement;

import java.util.List;

/**
 * Names the next VAST document; its own trackers are called along with those of the ad.
 */
public class Wrapper extends VastContainer {
    /**
     * Fetched unless its trimmed text starts with '<', which is read as XML itself.
     */
    @XmlElement("VASTAdTagURI")
    public VastText adTagUri;
    @XmlElement("Impression")
    public List<VastText> impressions;
    @XmlElement("Error")
    public List<VastText> errors;
    @XmlElement("Creatives")
    public Creatives creatives;
}
