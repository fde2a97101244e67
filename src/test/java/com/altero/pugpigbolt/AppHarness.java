package com.altero.pugpigbolt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.media3.session.MediaLibraryService;

import com.altero.pugpigaudio.service.AudioPlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

import standin.ContentServer;

/**
 * Starts the app under Robolectric as Android would, against the stand-in server: used by the
 * start command (AppStart) and by the tests, run with standin.ServerTestRunner (with @LazyApplication(ON), so that the server is up before the
 * Application's onCreate fetches the catalog).
 */
public final class AppHarness {
    private AppHarness() {
    }

    /** The stand-in server over the project's stock data. */
    public static ContentServer server() throws Exception {
        return ContentServer.start(new File("stubs/server/www"));
    }

    /** The audio service that application() last bound (a test that starts the app again destroys it first). */
    public static AudioPlayerService audioService;

    /**
     * Creates the Application (App.init runs) and hands the audio service to bindService calls:
     * Robolectric starts no bound service itself.
     */
    public static Application application() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(app, AudioPlayerService.class);
        Intent bind = new Intent(MediaLibraryService.SERVICE_INTERFACE).setComponent(component);
        AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(bind));
        audioService = service;
        return app;
    }

    /** Runs the main looper until the condition holds or the time is up (background work posts to it). */
    public static boolean idleUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /**
     * Launches an activity for the intent, then builds each activity of the app that the last one
     * starts, as the system would, until none follows for a while. Returns the last one.
     */
    public static Activity launch(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        for (int round = 0; round < 30; round++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(activity.getPackageName())) {
                activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
                round = 0;
            }
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }
}
