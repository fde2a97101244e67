package com.altero.pugpigbolt.modules;

import android.app.Activity;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.net.consent.ConsentProvider;

/**
 * A consent platform for the tests, loaded by name as the config's consent_provider: its form
 * "answers" with what the test sets, and it broadcasts ConsentUpdated as a platform does when the
 * user's choices change.
 */
public class TestConsent implements ConsentProvider {
    public static volatile TestConsent instance;
    public volatile Status status = Status.required;
    public volatile boolean rejectedAny;
    public volatile boolean answerRejectingAny = true;
    public int formsShown;

    public TestConsent(BoltConfig.ThirdPartyAnalyticsConfig config) {
        instance = this;
    }

    @Override
    public Status getConsentStatus() {
        return status;
    }

    @Override
    public boolean hasRejectedAnyConsent() {
        return rejectedAny;
    }

    @Override
    public void reset() {
        status = Status.required;
    }

    @Override
    public void requestConsentInfoUpdate(Activity activity, ConsentInfoUpdateListener listener) {
        formsShown++;
        status = Status.obtained;
        rejectedAny = answerRejectingAny;
        listener.onConsentInfoUpdated(true);
    }

    /** The user changes their choices in the platform's own screen. */
    public void changeChoices(boolean rejectAny) {
        rejectedAny = rejectAny;
        AppBroadcastReceiver.sendBroadcast(App.getBroadcastManager(), AppBroadcastReceiver.Action.ConsentUpdated, null);
    }
}
