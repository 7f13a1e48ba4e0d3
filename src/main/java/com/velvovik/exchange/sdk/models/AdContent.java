package com.velvovik.exchange.sdk.models;

/**
 * The renderable content of an ad; it exists only for an ad that has markup or a creative URL.
 */
public class AdContent {
}
