package com.velvovik.exchange.sdk.vpaid.models.vast;

import com.velvovik.exchange.sdk.vpaid.xml.XmlElement;

/**
 * An ad: given in place (InLine), or a Wrapper naming the VAST document that holds it.
 */
public class Ad extends VastContainer {
    /**
     * When both are present, the loader treats the ad as a wrapper.
     */
    @XmlElement("InLine")
    public InLine inLine;
    @XmlElement("Wrapper")
    public Wrapper wrapper;
}
