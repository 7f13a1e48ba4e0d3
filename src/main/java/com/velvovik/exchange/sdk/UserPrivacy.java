/*
 * Reads consent, COPPA and GDPR flags from a mediation privacy object; with none set, consent is
 * null and both flags are false.
 */
package com.velvovik.exchange.sdk;

import com.velvovik.mediation.MediationUserPrivacy;

public class UserPrivacy {

    public MediationUserPrivacy privacy;

    public synchronized String getConsentString() {
        MediationUserPrivacy privacy = this.privacy;
        return privacy == null ? null: privacy.getConsentString();
    }

    public boolean isCoppaApplied() {
        // Copying the field once keeps the null check and the call on one object; a null COPPA
        // answer counts as false.
        MediationUserPrivacy privacy = this.privacy;
        if (privacy == null) return false;

        Boolean applies = privacy.isAppliesCOPPA();
        return applies != null && applies;
    }

    public synchronized boolean isGdprApplied() {
        MediationUserPrivacy privacy = this.privacy;
        if (privacy == null) return false;

        return privacy.isAppliesGDPR();
    }
}
