/*
 * Holds an ad's orientation settings as a rotation flag plus a code from 0 to 2, where each code
 * is the position of its name in the portrait, landscape, none sequence.
 */
package com.velvovik.exchange.sdk.mraid.properties;

import java.util.Arrays;
import java.util.List;

public final class OrientationProperties {

    public boolean allowOrientationChange;
    /**
     * 0 -> portrait
     * 1-> landscape
     * 2 -> none
     */
    public int forceOrientation;


    public OrientationProperties() {
        // Defaults allow rotation and force none, code 2.
        this(true, 2);
    }
    public OrientationProperties(boolean allowOrientationChange, int forceOrientation) {
        this.allowOrientationChange = allowOrientationChange;
        this.forceOrientation = forceOrientation;
    }

    public static int parseOrientation(String value){
        List<String> orientations = Arrays.asList("portrait", "landscape", "none");
        // An unknown or null name gives -1 here and is mapped to 2, so "upright" parses as none.
        int index = orientations.indexOf(value);
        return index != -1 ? index : 2;
    }
    public String orientationName() {
        switch(forceOrientation){
            case 0: return "portrait";
            case 1: return "landscape";
            case 2: return "none";
            // Codes outside 0 to 2 come back as "error", a name that parseOrientation never
            // produces.
            default: return "error";
        }
    }

}
