/*
 * A mutable holder of targeting values with plain getters and setters. Every field starts null,
 * and each setter stores what it is given, null included, with no checks.
 */
package com.cleversolutions.ads.android;

import android.location.Location;

import androidx.annotation.Nullable;

import java.util.Collection;

/**
 * Targeting data passed to the ad networks, see CAS.targetingOptions.
 */
public class TargetingOptions {

    @Nullable
    private String userID;
    @Nullable
    private Collection<String> keywords;
    @Nullable
    private String contentUrl;
    @Nullable
    private Location location;

    @Nullable
    public String getUserID() {
        return userID;
    }

    public void setUserID(@Nullable String userID) {
        this.userID = userID;
    }

    @Nullable
    public Collection<String> getKeywords() {
        return keywords;
    }

    /**
     * The collection is stored by reference, not copied, so later changes the caller makes to it
     * show through the getter.
     */
    public void setKeywords(@Nullable Collection<String> keywords) {
        this.keywords = keywords;
    }

    /**
     * URL of the app content the ads are shown next to.
     */
    @Nullable
    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(@Nullable String contentUrl) {
        this.contentUrl = contentUrl;
    }

    @Nullable
    public Location getLocation() {
        return location;
    }

    /**
     * Null clears the location.
     */
    public void setLocation(@Nullable Location location) {
        this.location = location;
    }
}
