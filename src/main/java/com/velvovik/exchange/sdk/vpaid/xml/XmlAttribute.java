/*
 * Maps a field to an XML attribute. An empty value means the field's name is used.
 */
package com.velvovik.exchange.sdk.vpaid.xml;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface XmlAttribute {
    String value() default "";
}
