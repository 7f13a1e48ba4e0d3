/*
 * Holds the Creative elements of an InLine or Wrapper as a list.
 */
package com.velvovik.exchange.sdk.vpaid.models.vast;

import com.velvovik.exchange.sdk.vpaid.xml.XmlElement;

import java.util.List;

public class Creatives extends VastContainer {
    @XmlElement("Creative")
    public List<Creative> creatives;
}
