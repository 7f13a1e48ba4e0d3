/*
 * Returns the text before the first newline, or the input unchanged when there is none; a null
 * input throws inside the try and comes back as null from the catch.
 */
package com.velvovik.exchange.sdk.utils;

public class FirstLineExtractor {

    public FirstLineExtractor() {
    }

    public String extractFirstLine(String markup) {
        try {
            return (markup.contains("\n") && markup.split("\n").length > 0) ? markup.split("\n")[0] : markup;
        } catch (RuntimeException ex) {
            return markup;
        }
    }

}
