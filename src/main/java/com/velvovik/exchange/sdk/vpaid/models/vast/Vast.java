/*
 * Root of the bound tree, listing Ad elements; the loader uses only the first.
 */
package com.velvovik.exchange.sdk.vpaid.models.vast;

import com.velvovik.exchange.sdk.vpaid.xml.XmlElement;

import java.util.List;

/**
 * The VAST document.
 */
public class Vast extends VastContainer {
    @XmlElement("Ad")
    public List<Ad> ads;
}
