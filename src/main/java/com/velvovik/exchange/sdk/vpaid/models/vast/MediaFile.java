/*
 * One video file: MIME type and width come from attributes, the URL from the element's text.
 */
package com.velvovik.exchange.sdk.vpaid.models.vast;

import com.velvovik.exchange.sdk.vpaid.xml.XmlAttribute;
import com.velvovik.exchange.sdk.vpaid.xml.XmlText;

public class MediaFile extends VastElement {
    @XmlAttribute("type")
    public String type;
    @XmlAttribute("width")
    public int width;
    @XmlText
    public String url;
}
