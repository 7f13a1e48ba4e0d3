// Stand-in for the IAB Open Measurement SDK: a plain local replacement for the tests and the example, not the real SDK.
package com.iab.omid.library.casai.adsession;

public enum CreativeType {
    VIDEO, HTML_DISPLAY, DEFINED_BY_JAVASCRIPT
}
