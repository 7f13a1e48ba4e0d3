package com.velvovik.exchange.sdk.mraid.model;

import com.velvovik.exchange.sdk.models.AdResponse;
import com.velvovik.exchange.sdk.utils.ContentUtils;

/**
 * The MRAID support of an ad: enabled for MRAID creatives, whose requests for mraid.js are answered
 * with the bridge script of getContent. The script forwards mraid.open and mraid.close to the
 * page's "casxBridge" object, and the view drives fireReady and setViewable.
 */
public class MraidHelper {

    /**
     * The early return leaves a page that already defines mraid alone. The state stays 'loading'
     * until fireReady; listeners are copied before firing, so a listener can remove itself during
     * an event.
     */
    private static final String SCRIPT = "(function(){if(window.mraid)return;"
            + "var state='loading',viewable=false,placement='inline',features=[],listeners={};"
            + "function fire(e,a){(listeners[e]||[]).slice().forEach(function(l){l.apply(null,a)})}"
            + "window.mraid={getVersion:function(){return '3.0'},getState:function(){return state},"
            + "getPlacementType:function(){return placement},isViewable:function(){return viewable},"
            + "supports:function(f){return features.indexOf(f)>=0},"
            + "addEventListener:function(e,l){(listeners[e]=listeners[e]||[]).push(l)},"
            + "removeEventListener:function(e,l){var a=listeners[e]||[],i=a.indexOf(l);if(i>=0)a.splice(i,1)},"
            + "open:function(u){casxBridge.open(u)},close:function(){casxBridge.close()},"
            + "useCustomClose:function(){},"
            + "fireReady:function(p,f){placement=p;features=f;state='default';"
            + "fire('stateChange',['default']);fire('ready',[])},"
            + "setViewable:function(v){if(v!==viewable){viewable=v;fire('viewableChange',[v])}}};})();";

    private final boolean enabled;

    public MraidHelper(AdResponse ad) {
        // Decided once, from the ad given when the helper is made.
        enabled = ContentUtils.isMraid(ad);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getContent() {
        // The same script for every ad; the placement and the features arrive later through
        // fireReady.
        return SCRIPT;
    }
}
