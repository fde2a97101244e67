package com.altero.pugpigbolt.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppHarness;
import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;
import com.altero.pugpigbolt.ui.views.ContentPdfLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import standin.ContentServer;
import standin.ServerTestRunner;

/**
 * A PDF edition (the stand-in's edition-pdf feed, four pages of pdf/page.pdf, 595 x 842 points, the
 * third locked) in the reader from the start, in landscape: with spreads allowed the first two pages
 * form one spread whose image holds both, a drag up on it hides the toolbar and a drag down shows it
 * again, and the locked page stays alone on the paywall; with
 * spreads switched off in the settings tab each page is on its own, its image sized from the PDF's page.
 */
@RunWith(ServerTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "land", shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class ReaderPdfTest {

    @Test
    public void pdfPagesAsSpreadAndSingle() throws Exception {
        try (ContentServer server = AppHarness.server()) {
            String catalog = Files.readString(new File("stubs/server/www/timelines.json").toPath());
            server.respond("GET", "/timelines.json", r -> new ContentServer.Response(200, "application/json", catalog.replace("\"navigator\": true }",
                    "\"navigator\": true },\n    { \"id\": \"edition-pdf\", \"url\": \"feeds/edition-pdf.json\", \"title\": \"PDF edition\", \"cost\": \"free\", \"collection_type\": \"edition\", \"groups\": [\"editions\"] }")));
            Application app = AppHarness.application();
            TabContainerActivity activity = (TabContainerActivity) AppHarness.launch(new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LauncherActivity.class));
            float aspect = 595f / 842f;

            // Spreads allowed (the setting's default): one spread, each half a page, the right page
            // drawn from the middle on.
            ContentGroupFragment reader = open(activity);
            assertEquals(3, pager(reader).getAdapter().getItemCount());
            Bitmap spread = pageImage(reader);
            int half = (int) (App.getDevice().getScreenWidth() * 0.5f);
            assertEquals(2 * half, spread.getWidth());
            assertEquals((int) (half / aspect), spread.getHeight());
            int middle = spread.getHeight() / 2;
            assertEquals(ShadowPdfRenderer.BORDER, spread.getPixel(0, middle));
            assertEquals(Color.WHITE, spread.getPixel(half / 2, middle));
            assertEquals(ShadowPdfRenderer.BORDER, spread.getPixel(half, middle));
            assertEquals(Color.WHITE, spread.getPixel(half + half / 2, middle));
            assertEquals(ShadowPdfRenderer.BORDER, spread.getPixel(2 * half - 1, middle));

            // A drag up on the page hides the reader's toolbar; once the page's one-second pause is
            // over, a drag down shows it again.
            View image = pageLayout(reader).findViewById(R.id.imageview);
            drag(image, -40);
            assertEquals(-reader.getAppbarLayout().getHeight(), reader.getAppBarVerticalOffset());
            drag(image, 40);
            assertEquals(0, reader.getAppBarVerticalOffset());

            // The locked third page pairs with nothing: alone, it shows the paywall.
            pager(reader).setCurrentItem(1, false);
            ContentGroupFragment shown = reader;
            assertTrue(AppHarness.idleUntil(() -> AppHarness.find(shown.getChildFragmentManager(), PaywallFragment.class) != null, 5000));

            // Spreads switched off in the settings tab: single pages, three quarters of the width.
            NavHostFragment.findNavController(reader).popBackStack();
            assertTrue(AppHarness.idleUntil(() -> AppHarness.find(activity, ContentGroupFragment.class) == null, 3000));
            activity.handleDeepLink(new Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/t/settings")));
            assertTrue(AppHarness.idleUntil(() -> AppHarness.find(activity, SettingsFragment.class) != null, 3000));
            find(AppHarness.find(activity, SettingsFragment.class).requireView(), SwitchCompat.class).performClick();
            assertFalse(App.userAllowSpreadsSetting());

            reader = open(activity);
            assertEquals(4, pager(reader).getAdapter().getItemCount());
            Bitmap single = pageImage(reader);
            int width = (int) (App.getDevice().getScreenWidth() * 0.75f);
            assertEquals(width, single.getWidth());
            assertEquals((int) (width / aspect), single.getHeight());
            assertEquals(ShadowPdfRenderer.BORDER, single.getPixel(0, 0));
            assertEquals(Color.WHITE, single.getPixel(width / 2, single.getHeight() / 2));
        }
    }

    private static ContentGroupFragment open(TabContainerActivity activity) throws Exception {
        activity.navigate(NavGraphDirections.actionGlobalContentGroup().setSourceScreen("/test").setFeedId("edition-pdf"));
        assertTrue(AppHarness.idleUntil(() -> AppHarness.find(activity, ContentGroupFragment.class) != null
                && pager(AppHarness.find(activity, ContentGroupFragment.class)).getAdapter() != null, 5000));
        return AppHarness.find(activity, ContentGroupFragment.class);
    }

    private static ViewPager2 pager(ContentGroupFragment reader) {
        return reader.requireView().findViewById(R.id.viewpager);
    }

    /** The image of the reader's first page once its PDF is in. */
    private static Bitmap pageImage(ContentGroupFragment reader) throws Exception {
        return ((BitmapDrawable) ((ImageView) pageLayout(reader).findViewById(R.id.imageview)).getDrawable()).getBitmap();
    }

    /** The reader's first page once its PDF is in. */
    private static ContentPdfLayout pageLayout(ContentGroupFragment reader) throws Exception {
        ContentPdfLayout[] page = {null};
        assertTrue(AppHarness.idleUntil(() -> {
            RecyclerView.ViewHolder holder = ((RecyclerView) pager(reader).getChildAt(0)).findViewHolderForAdapterPosition(0);
            page[0] = holder != null ? find(holder.itemView, ContentPdfLayout.class) : null;
            ImageView image = page[0] != null ? page[0].findViewById(R.id.imageview) : null;
            return image != null && image.getDrawable() instanceof BitmapDrawable;
        }, 5000));
        return page[0];
    }

    /** A vertical drag over the view, then the app bar's animation and a second for the page's pause (on the wall clock). */
    private static void drag(View view, int dy) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Thread.sleep(1100);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
