/*
 * Starts the app from its launcher and checks the paywall on a locked and an open story, a metered
 * paywall, sign-in and sign-out, a voucher deep link and an unpaid store purchase. All tests share
 * one content server, started before the first test and closed after the last, so its request log
 * builds up across tests and the voucher test scans all of it. Each test calls start, which
 * launches LauncherActivity and waits for App.isReady, and the After hook destroys the audio
 * service before the next start. findFragment, views and shows walk fragment and view trees
 * depth-first to locate forms, fields and messages.
 */
package com.altero.pugpigbolt.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppHarness;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.net.paywall.MeteredPaywallManager;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.altero.pugpigbolt.ui.fragment.ContentFragment;
import com.altero.pugpigbolt.ui.fragment.PaywallFragment;
import com.altero.pugpigbolt.ui.fragment.auth.LoginFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.AuthEndpoints;
import standin.ContentServer;
import standin.ServerTestRunner;

/**
 * Paywall, sign-in, voucher and store from the start, against the stock bundle (a Pugpig and a
 * voucher provider, a Play store section, the standard paywall) and the stand-in sign-in and store
 * endpoints.
 */
@RunWith(ServerTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AuthJobsTest {
    /**
     * Static because the BeforeClass and AfterClass hooks that own it are static.
     */
    private static ContentServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHarness.server();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @After
    public void stopAudio() {
        // The next test starts the app again: media3 allows one session of an id per process.
        AppHarness.audioService.onDestroy();
    }

    /**
     * Waits up to 10 s for readiness and fails the test if it never comes; the cast holds because
     * LauncherActivity's result is used as a FragmentActivity.
     */
    private static FragmentActivity start() throws Exception {
        Application app = AppHarness.application();
        Activity activity = AppHarness.launch(new Intent(Intent.ACTION_MAIN).setClass(app, LauncherActivity.class));
        assertTrue(AppHarness.idleUntil(App::isReady, 10000));
        return (FragmentActivity) activity;
    }

    private static Story story(String id, String extra) throws Exception {
        // The shape a stories feed gives (StoriesFeed annotates each entry with its feed)
        JSONObject entry = new JSONObject("{\"id\":\"" + id + "\",\"url\":\"../stories/story-1.html\"" + extra + "}");
        return new Story(Story.annotate(entry, "news", "https://localhost/feeds/news.json"));
    }

    @Test
    public void lockedStoryShowsPaywallAndOpenStoryItsContent() throws Exception {
        FragmentActivity activity = start();
        ContentFragment locked = show(activity, story("locked", ",\"entitlements\":[\"archive\"]"));
        // A story needing the archive entitlement gets a PaywallFragment somewhere among the
        // content fragment's child fragments.
        assertTrue(findFragment(locked.getChildFragmentManager(), PaywallFragment.class) != null);

        ContentFragment open = show(activity, story("open", ""));
        assertNull(findFragment(open.getChildFragmentManager(), PaywallFragment.class));
        // With no paywall, the container is GONE rather than left empty on screen.
        assertEquals(View.GONE, open.requireView().findViewById(com.altero.pugpigbolt.R.id.paywall_container).getVisibility());
    }

    private static ContentFragment show(FragmentActivity activity, Story story) throws Exception {
        ContentFragment fragment = ContentFragment.newInstance("/test", "news", story, null, null);
        // commitNow adds the fragment synchronously, so its view exists when this returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // A condition that never holds makes idleUntil just run the main looper for 300 ms; its
        // false result is ignored.
        AppHarness.idleUntil(() -> false, 300);
        return fragment;
    }

    @Test
    public void meteredPaywallLetsTotalThroughThenLocksAndResets() throws Exception {
        start();
        // The constructor is reached by reflection with setAccessible, so the test can build a
        // metered config without a bundle.
        Constructor<BoltConfig.Paywall> paywall = BoltConfig.Paywall.class.getDeclaredConstructor(String.class, JSONObject.class);
        paywall.setAccessible(true);
        // A meter of 2 reads per one-day ISO-8601 period, with no other paywall settings.
        BoltConfig.Paywall config = paywall.newInstance("metered", new JSONObject("{\"meter\":{\"total\":2,\"resetPeriod\":\"P1D\"}}"));
        MeteredPaywallManager meter = new MeteredPaywallManager(config);
        // Clears reads recorded earlier in the same preferences, so the count starts at zero.
        meter.clearUnlockedPages();
        Story[] stories = {story("m1", ",\"paywall_locked\":true,\"entitlements\":[\"archive\"]"),
                story("m2", ",\"entitlements\":[\"archive\"]"), story("m3", ",\"entitlements\":[\"archive\"]")};
        // m1 and m2 are each open before their read, including m1 with paywall_locked; after these
        // two reads the total of 2 is used up and m3 locks.
        for (int i = 0; i < 2; i++) {
            assertFalse(meter.isLocked(stories[i]));
            meter.read(stories[i], null, () -> { });
        }
        assertTrue(meter.isLocked(stories[2]));
        assertFalse("a story already read stays open", meter.isLocked(stories[0]));

        UserDefaults defaults = new UserDefaults();
        // Moves the meter's start back two days (172800 s, in seconds since the epoch), past the
        // one-day period; synchronize saves it before a new manager reads it.
        defaults.setLong(System.currentTimeMillis() / 1000 - 2 * 24 * 3600, "com.altero.bolt.meteredpaywallmanager.startday");
        defaults.synchronize();
        assertFalse("the meter resets after resetPeriod", new MeteredPaywallManager(config).isLocked(stories[2]));
    }

    @Test
    public void signInRefusesWrongPasswordThenSignsInAndSignOutSignsOut() throws Exception {
        FragmentActivity activity = start();
        // The signin deep link is what opens the LoginFragment that is waited for below.
        App.handleDeepLink(activity, Uri.parse("https://localhost/c/signin"));
        assertTrue(AppHarness.idleUntil(() -> findFragment(activity.getSupportFragmentManager(), LoginFragment.class) != null, 5000));
        View form = findFragment(activity.getSupportFragmentManager(), LoginFragment.class).requireView();
        // views lists fields in layout order, so index 0 is the email field and 1 the password
        // field.
        List<TextInputEditText> fields = views(form, TextInputEditText.class);
        MaterialButton submit = views(form, MaterialButton.class).get(0);
        assertTrue("the password is masked", fields.get(1).getTransformationMethod() instanceof PasswordTransformationMethod);

        fields.get(0).setText(AuthEndpoints.EMAIL);
        fields.get(1).setText("wrong-password");
        submit.performClick();
        // Polls until a visible TextView in the form reads the server's refusal text.
        assertTrue("the server's refusal is shown", AppHarness.idleUntil(() -> shows(form, AuthEndpoints.BAD_CREDENTIALS), 5000));
        assertNull(App.getAuth().activeThirdPartyToken());

        AtomicBoolean updated = new AtomicBoolean();
        // Registered before the correct submit so the broadcast cannot be missed, and unregistered
        // once it has arrived.
        AppBroadcastReceiver receiver = AppBroadcastReceiver.register(activity, AppBroadcastReceiver.Action.AuthorisationUpdated, (Bundle b) -> updated.set(true));
        fields.get(1).setText(AuthEndpoints.PASSWORD);
        submit.performClick();
        assertTrue(AppHarness.idleUntil(() -> updated.get() && App.getAuth().activeThirdPartyToken() != null, 5000));
        receiver.unregister();
        assertTrue(App.getAuth().isAuthorisedByThirdParty());
        assertEquals(Auth.VagueAuthState.subscriber, App.getAuth().vagueAuthState());

        // The signout link asks for confirmation; the positive button is pressed, then the looper
        // runs 300 ms before the checks.
        App.handleDeepLink(activity, Uri.parse("https://localhost/c/signout"));
        AppHarness.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 3000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idleUntil(() -> false, 300);
        assertFalse(App.getAuth().isAuthorisedByThirdParty());
        assertNull(App.getAuth().activeThirdPartyToken());
    }

    @Test
    public void voucherCodeIsSubmittedAndGrantsItsFeed() throws Exception {
        FragmentActivity activity = start();
        // Checked first so the voucher is shown to be what grants the feed.
        assertFalse(App.getAuth().isAuthorisedForFeed("news"));
        App.handleDeepLink(activity, Uri.parse("https://localhost/c/voucher/" + AuthEndpoints.VOUCHER));
        assertTrue(AppHarness.idleUntil(() -> App.getAuth().isAuthorisedForFeed("news"), 5000));
        boolean posted = false;
        for (ContentServer.Request request : server.requests()) {
            // Scans the whole shared log, so a matching POST from any test counts; the body must
            // be exactly the form field code=<voucher>.
            posted |= request.method.equals("POST") && request.path.equals("/voucher/sign_in") && request.body.equals("code=" + AuthEndpoints.VOUCHER);
        }
        assertTrue(posted);
        // The voucher grants news only, not the archive feed.
        assertFalse(App.getAuth().isAuthorisedForFeed("archive"));
    }

    @Test
    public void unpaidStoreLeavesUserUnsubscribed() throws Exception {
        FragmentActivity activity = start();
        assertTrue(App.getAuth().isStoreEnabled());
        assertTrue(App.getAuth().isEligibleForStoreSubscriptionPurchase());
        // A purchase is started and subscriptions verified without any payment, so no level is
        // set, the user-info flag reads the string "false" and the user stays eligible.
        App.getAuth().storeSubscribe(activity, "premium/monthly");
        App.getAuth().verifySubscriptions();
        AppHarness.idleUntil(() -> false, 1000);
        assertNull(App.getAuth().getCurrentlySubscribedLevel());
        assertEquals("false", App.getAuth().userInfo().get("http://schema.pugpig.com/googleplay_has_subscription"));
        assertTrue(App.getAuth().isEligibleForStoreSubscriptionPurchase());
    }

    /**
     * Depth-first over each fragment and then its children; the first match wins and null means
     * none was found.
     */
    private static <T extends Fragment> T findFragment(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            T child = findFragment(fragment.getChildFragmentManager(), type);
            if (child != null) return child;
        }
        return null;
    }

    /**
     * Pre-order, root first and then children by index, so get(0) is the first match in layout
     * order; public because other test classes call it.
     */
    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /**
     * contentEquals compares characters against any CharSequence; the view must also be VISIBLE,
     * so hidden matching text does not count.
     */
    private static boolean shows(View root, String text) {
        for (TextView view : views(root, TextView.class)) {
            if (text.contentEquals(view.getText()) && view.getVisibility() == View.VISIBLE) return true;
        }
        return false;
    }
}
