/*
 * Stand-in for a consent management platform (no consent platform can be had here): the consent
 * provider that the consent_provider string names. Its form is a plain dialog with an accept and a
 * reject button over the activity the consent wall hands it; the choice is kept on the device, so
 * a later start asks nothing, and is announced with the ConsentUpdated broadcast. reset() forgets it.
 */
package com.altero.pugpigbolt.modules;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.net.consent.ConsentProvider;

public class StandInConsent implements ConsentProvider {
    private static final String REJECTED_ANY = "rejectedAny";

    public StandInConsent(BoltConfig.ThirdPartyAnalyticsConfig config) {
    }

    private static SharedPreferences choice() {
        return App.getContext().getSharedPreferences("StandInConsent", Context.MODE_PRIVATE);
    }

    @Override
    public Status getConsentStatus() {
        return choice().contains(REJECTED_ANY) ? Status.obtained : Status.required;
    }

    @Override
    public boolean hasRejectedAnyConsent() {
        return choice().getBoolean(REJECTED_ANY, false);
    }

    @Override
    public void reset() {
        choice().edit().clear().apply();
    }

    @Override
    public void requestConsentInfoUpdate(Activity activity, ConsentInfoUpdateListener listener) {
        if (getConsentStatus() == Status.obtained) {
            listener.onConsentInfoUpdated(false);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Your privacy")
                .setMessage("We and our partners use your data for analytics and advertising.")
                .setCancelable(false)
                .setPositiveButton("Accept", (dialog, which) -> choose(false, listener))
                .setNegativeButton("Reject", (dialog, which) -> choose(true, listener))
                .show();
    }

    private void choose(boolean rejectedAny, ConsentInfoUpdateListener listener) {
        choice().edit().putBoolean(REJECTED_ANY, rejectedAny).apply();
        App.getLog().i("Consent: %s", rejectedAny ? "rejected" : "accepted");
        AppBroadcastReceiver.sendBroadcast(App.getBroadcastManager(), AppBroadcastReceiver.Action.ConsentUpdated, null);
        listener.onConsentInfoUpdated(true);
    }
}
