/*
 * The MediaFile elements of a Linear, from which the loader picks one.
 */
package com.velvovik.exchange.sdk.vpaid.models.vast;

import com.velvovik.exchange.sdk.vpaid.xml.XmlElement;

import java.util.List;

public class MediaFiles extends VastContainer {
    @XmlElement("MediaFile")
    public List<MediaFile> mediaFiles;
}
