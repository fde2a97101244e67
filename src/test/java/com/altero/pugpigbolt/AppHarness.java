package com.altero.pugpigbolt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.media3.session.MediaLibraryService;

import com.altero.pugpigaudio.service.AudioPlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import standin.ContentServer;

/**
 * Starts the app under Robolectric as Android would, against the stand-in server: used by the
 * start command (AppStart) and by the tests, run with standin.ServerTestRunner (with @LazyApplication(ON), so that the server is up before the
 * Application's onCreate fetches the catalog).
 */
public final class AppHarness {
    private AppHarness() {
    }

    /**
     * The stand-in server over the project's stock data, with the sign-in and store endpoints.
     * Port 443 is one per machine: while another run holds it, this waits for it (up to 10 minutes).
     */
    public static ContentServer server() throws Exception {
        return server(new File("stubs/server/www"));
    }

    /** The same over a folder that a test makes. */
    public static ContentServer server(File root) throws Exception {
        long end = System.currentTimeMillis() + 600_000;
        while (true) {
            try {
                ContentServer server = ContentServer.start(root);
                standin.AuthEndpoints.install(server);
                return server;
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(500);
            }
        }
    }

    /**
     * Puts a config bundle on the device as a downloaded one stands (files/bundles/&lt;version&gt;/bundle)
     * and makes it the active configuration version that App.init loads: the stock bundle's
     * config.json with its version set, and each file named in edits changed by its edit. Called
     * from a test Application's onCreate, before super.onCreate().
     */
    public static void installBundle(Context context, int version, Map<String, UnaryOperator<String>> edits) {
        try {
            File bundle = new File(context.getFilesDir(), "bundles/" + version + "/bundle");
            bundle.mkdirs();
            Map<String, UnaryOperator<String>> files = new HashMap<>(edits);
            files.merge("config.json", text -> text.replace("\"version\": 3", "\"version\": " + version),
                    (edit, setVersion) -> text -> edit.apply(setVersion.apply(text)));
            for (Map.Entry<String, UnaryOperator<String>> file : files.entrySet()) {
                String stock = new String(context.getAssets().open("bundle/" + file.getKey()).readAllBytes());
                Files.writeString(new File(bundle, file.getKey()).toPath(), file.getValue().apply(stock));
            }
            // As on a device that ran the app before: its one-time first-launch clean-up is done.
            new File(context.getFilesDir(), "PugpigBoltSandboxReset.done").createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        context.getSharedPreferences("BoltUserDefaults", Context.MODE_PRIVATE).edit()
                .putInt("com.altero.pugpigbolt.activeConfigurationVersion", version).commit();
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
        Activity activity = build(intent);
        for (int round = 0; round < 30; round++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(activity.getPackageName())) {
                activity = build(next);
                round = 0;
            }
        }
        return activity;
    }

    /**
     * Creates the activity and, unless it finished in onCreate (as UrlActivity does), starts,
     * resumes and shows it. Android never shows the window of an activity that finished in onCreate;
     * here showing it would spin on the splash screen's pre-draw listener that holds every draw.
     */
    private static Activity build(Intent intent) throws Exception {
        org.robolectric.android.controller.ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(activityClass(intent), intent).create();
        if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /**
     * What a device's WebView does with the page last handed to it (Robolectric's loads nothing):
     * asks its client for the page (one the client does not serve is taken as loaded), reports an
     * error status of the answer, then reports the page finished.
     */
    public static void loadPage(WebView view) {
        String url = shadowOf(view).getLastLoadedUrl();
        WebViewClient client = shadowOf(view).getWebViewClient();
        WebResourceRequest request = new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        WebResourceResponse response = client.shouldInterceptRequest(view, request);
        if (response != null && response.getStatusCode() >= 400) client.onReceivedHttpError(view, request, response);
        client.onPageFinished(view, url);
    }

    /** The first fragment of the type with a view, anywhere in the activity's fragments. */
    public static <T extends Fragment> T find(Activity activity, Class<T> type) {
        return find(((FragmentActivity) activity).getSupportFragmentManager(), type);
    }

    /** The first fragment of the type with a view, in the manager or its fragments' children. */
    public static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) return type.cast(fragment);
            T inner = find(fragment.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /** Calls a method of a page's JavaScript bridge, as the page's script does. */
    public static String call(Object bridge, String name, String... args) {
        try {
            Method method = args.length == 0 ? bridge.getClass().getDeclaredMethod(name)
                    : bridge.getClass().getDeclaredMethod(name, String.class);
            method.setAccessible(true);
            return (String) method.invoke(bridge, (Object[]) args);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The first view in the tree that shows the text, or null. */
    public static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
