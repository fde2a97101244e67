/*
 * Launches the app under Robolectric against a local ContentServer and records what the first
 * activity it settles on shows. The server is opened first and the Application is created inside
 * it. A system property then picks a launcher or link intent. AppHarness.launch returns the
 * activity that ends up shown, and every web view in its window that has a URL and a client gets
 * its page. After a short idle, the window is drawn to a PNG, and the view tree, server requests
 * and app log are written as text files under target/start.
 */
package com.altero.pugpigbolt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.altero.pugpigbolt.ui.LauncherActivity;
import com.altero.pugpigbolt.ui.UrlActivity;
import com.altero.pugpigbolt.ui.fragment.ShadowPdfRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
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
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStart {
    // Each output file is written only after the pages load and the idle ends, so the capture
    // shows the settled screen rather than the first frame.
    @Test
    public void start() throws Exception {
        // The server is up before the Application is created (lazily, below): its start fetches the catalog.
        try (ContentServer server = AppHarness.server()) {
            Application app = AppHarness.application();
            // An empty default means no property was given, which selects the launcher path below.
            String url = System.getProperty("start.url", "");
            Intent intent = url.isEmpty()
                    ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LauncherActivity.class)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(app, UrlActivity.class);
            // The returned activity is the one whose window is walked, drawn and named in the
            // outputs.
            Activity shown = AppHarness.launch(intent);
            // Robolectric's WebView loads nothing: each page handed to one is loaded as a device's
            // WebView does (AppHarness.loadPage).
            pagesFinished(shown.getWindow().getDecorView());
            // The condition is never true, so this call only idles up to its 500 limit, giving
            // work queued by the loaded pages time to run before the capture.
            AppHarness.idleUntil(() -> false, 500);
            File out = new File("target/start");
            // The result is ignored; an existing directory is fine and the files are overwritten.
            out.mkdirs();
            View root = shown.getWindow().getDecorView();
            // Bitmap.createBitmap throws on a width or height of 0, so a decor view that was never
            // laid out (0x0) yields a 1x1 bitmap instead of an exception.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream(new File(out, "screen.png"))) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            try (PrintWriter tree = new PrintWriter(new File(out, "views.txt"))) {
                // The first line names the activity class, so readers of views.txt know which
                // screen the tree belongs to.
                tree.println(shown.getClass().getName());
                dump(root, "", tree);
                // The request count comes first, followed by one "server: METHOD path" line per
                // request.
                tree.println("server requests: " + server.requests().size());
                for (ContentServer.Request request : server.requests()) tree.println("server: " + request.method + " " + request.path);
            }
            try (PrintWriter log = new PrintWriter(new File(out, "log.txt"))) {
                log.print(App.getLog().getContents());
            }
            System.out.println("Screen of " + shown.getClass().getSimpleName() + " written to " + out.getAbsolutePath());
        }
    }

    // Walks the tree depth first. Only a WebView that has been handed a URL and has a
    // WebViewClient is loaded, since those two are what the page load works with. Every ViewGroup,
    // a WebView included, is descended into.
    private static void pagesFinished(View view) {
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null && shadowOf((WebView) view).getWebViewClient() != null) {
            AppHarness.loadPage((WebView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) pagesFinished(((ViewGroup) view).getChildAt(i));
        }
    }

    // Writes one line per view, indented two spaces per level of depth, for example '  TextView
    // #title "News"' or '    FrameLayout (hidden)'.
    private static void dump(View view, String indent, PrintWriter out) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                // The id is printed by its resource name when it has one.
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                // Ids that do not come from resources, such as generated ones, make
                // getResourceEntryName throw, so the raw number is printed instead.
                id = " #" + view.getId();
            }
        }
        // Any TextView subclass, buttons included, shows its current text in quotes.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // A WebView is not a TextView, so its text is replaced by the last loaded URL, which
        // prints as "null" if it has none.
        if (view instanceof WebView) text = " " + shadowOf((WebView) view).getLastLoadedUrl();
        // Any visibility other than VISIBLE, whether INVISIBLE or GONE, is marked "(hidden)".
        out.println(indent + view.getClass().getSimpleName() + id + text + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), indent + "  ", out);
        }
    }
}
