/*
 * Abstract view of an ad, where subclasses supply its creative type and URL, parsed response and
 * ad settings.
 */
package com.velvovik.exchange.sdk.vpaid;

import com.velvovik.exchange.sdk.models.AdSettings;
import com.velvovik.exchange.sdk.vpaid.response.AdResponse;

public abstract class VpaidAd {

    public abstract String getCreativeType();

    public abstract String getCreativeUrl();

    public abstract AdResponse getResponse();

    public abstract AdSettings getAdModel();
}
