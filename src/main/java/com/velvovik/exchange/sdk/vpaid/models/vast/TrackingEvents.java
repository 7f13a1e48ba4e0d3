/*
 * The Tracking elements of a Linear, each pairing an event with a URL.
 */
package com.velvovik.exchange.sdk.vpaid.models.vast;

import com.velvovik.exchange.sdk.vpaid.xml.XmlElement;

import java.util.List;

public class TrackingEvents extends VastContainer {
    @XmlElement("Tracking")
    public List<Tracking> trackings;
}
