/*
 * Holds two public, non-final static integers that any caller can read or reassign.
 */
package com.velvovik.exchange.sdk.utils;

public abstract class Defaults {

    public static int offset = -38;
    public static int minValue = Integer.MIN_VALUE;

}
