/*
 * Describes an integration partner by its name, version and URL.
 */
package com.velvovik.exchange.sdk.viewability.baseom;

import java.net.URL;

public abstract class OmidPartner {

    public abstract String getVersion();

    public abstract String getName();

    public abstract URL getUrl();
}
