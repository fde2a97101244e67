package com.altero.pugpigbolt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.media3.session.MediaLibraryService;

import com.altero.pugpigaudio.service.AudioPlayerService;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.altero.pugpigbolt.ui.UrlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import standin.ContentServer;
import standin.ServerTestRunner;

/**
 * The README's start command: starts the stand-in server, launches the app as Android would
 * (LauncherActivity, or UrlActivity with a VIEW intent when -Dstart.url is given), follows the
 * activities it starts, and writes the screen (target/start/screen.png) and its view tree
 * (target/start/views.txt). Run with: mvn test -Dtest=AppStart [-Dstart.url=https://localhost/t/news]
 */
@RunWith(ServerTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStart {
    @Test
    public void start() throws Exception {
        // The server is up before the Application is created (lazily, below): its start fetches the catalog.
        try (ContentServer server = ContentServer.start(new File("stubs/server/www"))) {
            Application app = RuntimeEnvironment.getApplication();
            bindAudioService(app);
            String url = System.getProperty("start.url", "");
            Intent intent = url.isEmpty()
                    ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LauncherActivity.class)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(app, UrlActivity.class);
            Activity shown = follow(Robolectric.buildActivity(activityClass(intent), intent).setup());
            File out = new File("target/start");
            out.mkdirs();
            View root = shown.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream(new File(out, "screen.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            try (PrintWriter tree = new PrintWriter(new File(out, "views.txt"))) {
                tree.println(shown.getClass().getName());
                dump(root, "", tree);
                tree.println("server requests: " + server.requests().size());
                for (ContentServer.Request request : server.requests()) tree.println("server: " + request.method + " " + request.path);
            }
            try (PrintWriter log = new PrintWriter(new File(out, "log.txt"))) {
                log.print(App.getLog().getContents());
            }
            System.out.println("Screen of " + shown.getClass().getSimpleName() + " written to " + out.getAbsolutePath());
        }
    }

    /**
     * Robolectric does not start a bound service itself: the audio service is created here and
     * handed to the app's bindService calls, as Android would.
     */
    static void bindAudioService(Application app) {
        ComponentName component = new ComponentName(app, AudioPlayerService.class);
        Intent bind = new Intent(MediaLibraryService.SERVICE_INTERFACE).setComponent(component);
        AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(component, service.onBind(bind));
    }

    /** Runs the main looper for a while, then builds each activity the last one started. */
    private static Activity follow(ActivityController<? extends Activity> controller) throws Exception {
        Activity activity = controller.get();
        for (int round = 0; round < 50; round++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                System.out.println("Started outside the app: " + next);
            } else if (next != null) {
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

    private static void dump(View view, String indent, PrintWriter out) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                id = " #" + view.getId();
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (view instanceof WebView) text = " " + shadowOf((WebView) view).getLastLoadedUrl();
        out.println(indent + view.getClass().getSimpleName() + id + text + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), indent + "  ", out);
        }
    }
}
