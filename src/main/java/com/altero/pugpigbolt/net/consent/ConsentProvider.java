/*
 * The consent management platform the config names in consent_provider. App builds the single
 * instance from the consent entry of the analytics list, loads ads and enables analytics once
 * consent is obtained or not required, and re-checks on every ConsentUpdated broadcast, which the
 * implementation sends when the user's choices change. The consent wall asks it to refresh its
 * consent info, showing its form when needed.
 */
package com.altero.pugpigbolt.net.consent;

import android.app.Activity;

public interface ConsentProvider {

    /**
     * Where the user's consent stands.
     */
    enum Status {
        /** Not known yet: the consent info has not been fetched. */
        unknown,
        /** The user must be asked before tracking. */
        required,
        /** The user's region needs no consent. */
        not_required,
        /** The user has answered. */
        obtained
    }

    /**
     * Told when a consent info update has finished.
     */
    interface ConsentInfoUpdateListener {
        /**
         * @param formUpdated true when the user's consent choices may have changed
         */
        void onConsentInfoUpdated(boolean formUpdated);
    }

    Status getConsentStatus();

    /**
     * True when the user has turned down any purpose or vendor.
     */
    boolean hasRejectedAnyConsent();

    /**
     * Forgets the user's answers, so the next update asks again.
     */
    void reset();

    /**
     * Fetches the consent info and shows the consent form over the activity when it is required,
     * then tells the listener on the main thread.
     */
    void requestConsentInfoUpdate(Activity activity, ConsentInfoUpdateListener listener);
}
