/*
 * A creative of an ad; only its Linear child is bound.
 */
package com.velvovik.exchange.sdk.vpaid.models.vast;

import com.velvovik.exchange.sdk.vpaid.xml.XmlElement;

public class Creative extends VastContainer {
    @XmlElement("Linear")
    public Linear linear;
}
