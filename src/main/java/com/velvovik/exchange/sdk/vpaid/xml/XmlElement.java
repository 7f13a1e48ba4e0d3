/*
 * Maps a field to child elements. An empty value means the field's name is used.
 */
package com.velvovik.exchange.sdk.vpaid.xml;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface XmlElement {
    String value() default "";
}
