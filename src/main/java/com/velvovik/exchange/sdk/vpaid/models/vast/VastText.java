package com.velvovik.exchange.sdk.vpaid.models.vast;

import com.velvovik.exchange.sdk.vpaid.xml.XmlText;

/**
 * An element that holds only text: a URL (Impression, Error, ClickThrough, ...) or a time.
 */
public class VastText extends VastElement {
    /**
     * May hold whitespace around it; the loader trims it and treats blank as absent.
     */
    @XmlText
    public String text;
}
