/*
 * Marks the field that XmlBinder fills with an element's text content.
 */
package com.velvovik.exchange.sdk.vpaid.xml;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface XmlText {
}
