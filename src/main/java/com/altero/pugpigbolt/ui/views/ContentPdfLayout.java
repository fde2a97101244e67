/*
 * Shows PDF content, either one page or a two-page spread, as a zoomable image with tappable
 * hotspot links. Each page URL is downloaded on its own. Each successful callback builds a
 * PdfPageRenderer and draws its page into one shared low-resolution bitmap. Every callback then
 * calls postReady, which counts pages down on the main thread; once all have reported, it either
 * shows an error with retry or hands the bitmap to the image view. When a zoom or pan settles, a
 * background thread redraws the visible pages at the current scale into an overlay bitmap, and a
 * generation counter throws away stale results. onDestroy sets isZombie, so download callbacks
 * that arrive later return without effect.
 */
package com.altero.pugpigbolt.ui.views;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.appbar.AppBarLayout;
import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.ui.util.AnimatorListener;
import com.altero.pugpigbolt.ui.util.LoadingMaskHelper;
import com.altero.pugpigbolt.ui.webview.WebViewHelperClient;
import com.altero.pugpigbolt.util.StringUtils;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Taps on the page are matched against the story's hotspot rectangles, then the hit area is
 * highlighted and its URL opened.
 */
public class ContentPdfLayout extends ConstraintLayout implements ContentView {
    /**
     * Also holds the only page in single-page mode, because renderBitmap treats
     * SpreadAffinity.none like left.
     */
    private PdfPageRenderer lPdfPageRenderer;
    private PdfPageRenderer rPdfPageRenderer;

    private String url, lUrl, rUrl;
    private Story story, lStory, rStory;
    private ZoomableImageView imageView;
    private AppCompatImageView overlayView;
    private View highlightView;
    private LoadingErrorViewHelper errorViewHelper;
    private ContentViewDelegate delegate;
    /**
     * Holds the last download failure until postReady has heard from every expected page. It is
     * atomic because download callbacks write it off the main thread.
     */
    private AtomicReference<Exception> pendingException = new AtomicReference<>();
    /**
     * Last offset reported by the app bar. 0 means fully shown and minus its height means fully
     * collapsed, which the scroll handler compares against.
     */
    private int appBarVerticalOffset;
    /**
     * Downloads still to report: 1 for a single page, 0 to 2 for a spread. postReady lowers it on
     * the main thread and acts when it reaches 0.
     */
    private int expectedPages;
    /**
     * Width in pixels of one page in the low-resolution bitmap. renderBitmap sets it, and the
     * overlay renderer uses it to turn zoom scale into PDF scale.
     */
    private int pdfBaselineWidth;
    /**
     * Shared low-resolution bitmap. It is built by the first page to arrive, drawn into by the
     * second, and set to null once the image view owns it. Guarded by pdfBitmapLock.
     */
    private Bitmap pdfBitmap;
    private Object pdfBitmapLock = new Object();
    /**
     * Time in ms before which scroll gestures may not toggle the app bar again, so a single
     * gesture can't flip it back and forth.
     */
    private long debounceScrollUntil = 0L;
    /**
     * Set once in onDestroy. It is volatile because download and render threads read it.
     */
    private volatile boolean isZombie = false;
    /**
     * Cleared while the highlight or hotspot hint animation plays. dispatchTouchEvent then
     * swallows all input.
     */
    private boolean touchEnabled = true;
    /**
     * Bumped on every zoom/pan start and every overlay request. A render whose generation no
     * longer matches is redone or dropped.
     */
    private int renderGeneration = 0;
    /**
     * Latest overlay request. A non-null value means a render thread is already running and will
     * pick up any changes.
     */
    private RenderContext pendingRender = null;
    private Boolean pendingRenderLock = false;

    public ContentPdfLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        imageView.invalidate();
        overlayView.invalidate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        errorViewHelper = new LoadingErrorViewHelper(
                findViewById(R.id.content_pdf_error),
                StringUtils.getLocalisableString(R.string.webview_loading_error_title),
                StringUtils.getLocalisableString(R.string.webview_loading_error_retry));

        // Retry reloads only what failed. Each URL field is nulled on success, so whatever is
        // still set is a page that failed to download.
        errorViewHelper.retryButton.setOnClickListener(view -> {
            showLoadingMask(true);
            errorViewHelper.hide();
            if(url != null) {
                setContentUrl(url, false);
            } else if(lUrl != null || rUrl != null) {
                setSpreadContentUrls(lUrl, rUrl);
            }
        });

        imageView = findViewById(R.id.imageview);
        overlayView = findViewById(R.id.overlayview);
        highlightView = findViewById(R.id.highlightview);
        highlightView.setBackgroundColor(App.getTheme().content_pdf_selection_colour);
        imageView.maxScale = 6;

        // Any zoom change makes the hi-res overlay stale, so it is hidden and its generation
        // advanced. Zooming back out also brings the app bar back.
        imageView.setOnZoomChanged(zoomed -> {
            overlayView.setVisibility(INVISIBLE);
            resetRenderOverlay();
            if(zoomed == false) {
                showAppbar(true);
            }
        });

        imageView.setOnTapped(this::openStoryAtPoint);

        // Shows the app bar when y passes the touch slop while the bar is fully collapsed. Hides
        // it when y is below minus the slop while the bar is fully shown. Each toggle then blocks
        // the next for 1000 ms.
        imageView.setOnScrollChanged((x, y) -> {
            overlayView.setVisibility(INVISIBLE);
            if(System.currentTimeMillis() >= debounceScrollUntil) {
                final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                final AppBarLayout appbarLayout = delegate.contentGroupFragment().getAppbarLayout();
                // The app bar must be exactly at its collapsed offset, so a partly scrolled bar is
                // left to the app bar layout itself.
                if (appbarLayout != null && y > touchSlop && appBarVerticalOffset == -appbarLayout.getHeight()) {
                    showAppbar(true);
                    debounceScrollUntil = System.currentTimeMillis() + 1000;
                } else if (y < -touchSlop && appBarVerticalOffset == 0) {
                    showAppbar(false);
                    debounceScrollUntil = System.currentTimeMillis() + 1000;
                }
            }
        });

        // A gesture start cancels any overlay in flight by bumping the generation. A gesture end
        // asks for a fresh overlay at the new scale and translation.
        imageView.setOnChangeStart(this::resetRenderOverlay);
        imageView.setOnChangeEnd(this::renderOverlay);
    }

    @Override
    public void setDelegate(ContentViewDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void setContentUrl(String url, boolean isRefresh) {
        // Single-page mode always waits for exactly one download.
        this.expectedPages = 1;
        this.url = url;

        // The callback may run on a download thread. renderBitmap locks the shared bitmap, and
        // postReady moves the rest to the main thread.
        App.getDownloader().download(url, (response, exception) -> {
            if (!isZombie) {
                if (response != null) {
                    renderBitmap(response, Story.SpreadAffinity.none);
                    scheduleTips(Story.SpreadAffinity.none);
                    // Clearing url after success lets postReady and retry know this page no longer
                    // needs loading. It must happen after renderBitmap, which reads url to choose
                    // the background fill.
                    this.url = null;
                } else {
                    pendingException.set(exception);
                }

                postReady();
            }
        });
    }

    @Override
    public void setSpreadContentUrls(String lUrl, String rUrl) {
        this.lUrl = lUrl;
        this.rUrl = rUrl;
        // If both URLs are null, no download starts and expectedPages stays 0, so postReady is
        // never called.
        this.expectedPages = 0;

        if(lUrl != null) {
            this.expectedPages = 1;

            App.getDownloader().download(lUrl, (response, exception) -> {
                if (!isZombie) {
                    if (response != null) {
                        renderBitmap(response, Story.SpreadAffinity.left);
                        scheduleTips(Story.SpreadAffinity.left);
                        this.lUrl = null;
                    } else {
                        pendingException.set(exception);
                    }

                    postReady();
                }
            });
        }

        if(rUrl != null) {
            // expectedPages is set before any callback can call postReady, so a fast first
            // download can't reach zero early while a second is still pending.
            this.expectedPages++;

            App.getDownloader().download(rUrl, (response, exception) -> {
                if (!isZombie) {
                    if (response != null) {
                        renderBitmap(response, Story.SpreadAffinity.right);
                        scheduleTips(Story.SpreadAffinity.right);
                        this.rUrl = null;
                    } else {
                        pendingException.set(exception);
                    }

                    postReady();
                }
            });
        }
    }

    @Override
    public void setStory(Story story) {
        this.story = story;
    }

    @Override
    public void setSpreadStories(Story lStory, Story rStory) {
        this.lStory = lStory;
        this.rStory = rStory;
    }

    @Override
    public void onAuthChanged() {}

    @Override
    public void persistScrollState() {}

    @Override
    public void restoreScrollState() {}

    @Override
    public void onPause() {}

    @Override
    public void onResume() {}

    @Override
    public void onVisibilityChanged(boolean visible) {}

    @Override
    public void setPaywallType(BoltConfig.Paywall.PaywallType paywallType) {}

    @Override
    public void onAppBarOffsetChanged(int offset) {
        this.appBarVerticalOffset = offset;
    }

    @Override
    public void onDestroy() {
        // Setting isZombie under the bitmap lock means renderBitmap and postReady can't store or
        // hand over a bitmap after this point. A bitmap the image view already took is not
        // recycled here.
        synchronized (pdfBitmapLock) {
            isZombie = true;

            imageView.setImageBitmap(null);
            if(pdfBitmap != null) {
                pdfBitmap.recycle();
                pdfBitmap = null;
            }
        }

        // Renderers are released after the lock is dropped. The overlay render thread may still
        // hold references to them.
        if(lPdfPageRenderer != null) {
            lPdfPageRenderer.onDestroy();
            lPdfPageRenderer = null;
        }
        if(rPdfPageRenderer != null) {
            rPdfPageRenderer.onDestroy();
            rPdfPageRenderer = null;
        }

        // Clearing the image view listeners stops gesture callbacks from reaching the null
        // delegate.
        overlayView.setImageBitmap(null);
        imageView.setOnZoomChanged(null);
        imageView.setOnTapped(null);
        imageView.setOnScrollChanged(null);
        imageView.setOnChangeStart(null);
        imageView.setOnChangeEnd(null);
        delegate = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When touch is disabled, events are still reported as consumed, so nothing behind this
        // view gets them during animations.
        if(touchEnabled) {
            super.dispatchTouchEvent(ev);
        }

        return true;
    }

    /**
     * Called once per download callback, success or failure. The count and hand-off run on the
     * main thread under the bitmap lock, so they are ordered against renderBitmap and onDestroy.
     */
    private void postReady() {
        post(() -> {
            synchronized (pdfBitmapLock) {
                /* Only finish once every expected page has been downloaded; then either show
                 * the error or hand the rendered bitmap to the image view. */
                if (isZombie == false) {
                    expectedPages--;

                    // For example, with a spread where the left page succeeds and the right fails,
                    // the first call takes expectedPages from 2 to 1, and the second takes it to 0
                    // and shows the stored error.
                    if (expectedPages == 0) {
                        Exception exception = pendingException.get();
                        if (exception != null) {
                            pendingException.set(null); // reset

                            String errorMessage = (App.getDevice().isConnected() == false) ? StringUtils.getLocalisableString(R.string.not_online_message) : exception.getLocalizedMessage();
                            // The second argument is true when some URL is still set, meaning a
                            // page failed and a retry can reload it. Offline, a generic message
                            // replaces the exception text.
                            errorViewHelper.displayError(errorMessage, url != null || lUrl != null || rUrl != null);
                            showLoadingMask(false);
                        } else {
                            imageView.setImageBitmap(pdfBitmap);
                            // Ownership passes to the image view here, so onDestroy will not
                            // recycle a bitmap that is on screen.
                            pdfBitmap = null;
                            // The first hi-res overlay is requested 500 ms later rather than
                            // immediately.
                            postDelayed(this::renderOverlay, 500);

                            delegate.onContentReady();
                            flashHotspots();
                        }
                    }
                }
            }
        });
    }

    /**
     * Bumping the generation is enough to cancel: a running render sees the mismatch and loops,
     * and a finished one is dropped in its post.
     */
    private void resetRenderOverlay() {
        synchronized (pendingRenderLock) {
            renderGeneration++;
        }
    }

    /**
     * Renders the pages at the image view's current scale and translation, sized to the overlay
     * view, on a background thread. Later calls only update the shared request while a thread is
     * running.
     */
    private void renderOverlay() {
        if(isZombie || (lPdfPageRenderer == null && rPdfPageRenderer == null)) {
            return;
        }

        boolean wasEmpty = false;
        synchronized (pendingRenderLock) {
            this.renderGeneration = this.renderGeneration + 1;

            // Only the caller that finds no request pending starts a thread. So at most one render
            // thread runs per request chain, and later calls just overwrite the fields.
            if(pendingRender == null) {
                wasEmpty = true;
                pendingRender = new RenderContext();
            }

            pendingRender.generation = this.renderGeneration;
            pendingRender.targetWidth = overlayView.getWidth();
            pendingRender.targetHeight = overlayView.getHeight();
            pendingRender.scale = imageView.currentScale();
            pendingRender.translate = imageView.currentTranslation();
        }

        // The thread repeats until a pass finishes with the generation unchanged. Then it clears
        // pendingRender, so the next call starts a new thread.
        if(wasEmpty) {
            new Thread("PDF renderer") {
                @Override
                public void run() {
                    long t0 = 0;
                    Bitmap renderTarget = null;
                    RenderContext renderContext = null;

                    try {
                        t0 = System.currentTimeMillis();

                        do {
                            /* Acquire pending render request; reusing the bitmap from the previous
                             * iteration if it has the same size */
                            synchronized (pendingRenderLock) {
                                renderContext = pendingRender.duplicate();
                            }
                            // The bitmap is reused across passes while the overlay size stays the
                            // same, because reallocating per pass at full view size is costly.
                            if (renderTarget == null || renderTarget.getWidth() != renderContext.targetWidth || renderTarget.getHeight() != renderContext.targetHeight) {
                                renderTarget = Bitmap.createBitmap(renderContext.targetWidth, renderContext.targetHeight, Bitmap.Config.ARGB_8888);
                            }

                            /* Create new canvas over the texture we are rendering into and paint
                             * white in the background areas of the page. */
                            renderTarget.eraseColor(Color.TRANSPARENT);
                            Canvas canvas = new Canvas(renderTarget);
                            Paint pageBg = new Paint();
                            pageBg.setColor(Color.WHITE);

                            /* Render left page */
                            float targetScale = (pdfBaselineWidth * renderContext.scale) / (lPdfPageRenderer != null ? lPdfPageRenderer : rPdfPageRenderer).pageWidth;
                            // The scale computed above maps PDF units to overlay pixels at the
                            // current zoom. For example, a baseline of 540 px, a zoom of 3 and a
                            // page 600 units wide give 540 × 3 / 600 = 2.7. Each page's bounds are
                            // filled white first, then drawn over.
                            if (lPdfPageRenderer != null) {
                                Matrix matrix = new Matrix();
                                matrix.postScale(targetScale, targetScale);
                                matrix.postTranslate(renderContext.translate.x, renderContext.translate.y);

                                RectF bounds = new RectF(0, 0, lPdfPageRenderer.pageWidth, lPdfPageRenderer.pageHeight);
                                matrix.mapRect(bounds);
                                canvas.drawRect(bounds, pageBg);

                                lPdfPageRenderer.renderInto(renderTarget, matrix);
                            }

                            /* Render right page */
                            if (rPdfPageRenderer != null) {
                                Matrix matrix = new Matrix();
                                // The right page is shifted by the left page's width in PDF units
                                // before scaling, so it sits directly to the right of the left
                                // page. With no left page, the right page's own width is used.
                                matrix.postTranslate((lPdfPageRenderer != null ? lPdfPageRenderer : rPdfPageRenderer).pageWidth, 0);
                                matrix.postScale(targetScale, targetScale);
                                matrix.postTranslate(renderContext.translate.x, renderContext.translate.y);

                                RectF bounds = new RectF(0, 0, rPdfPageRenderer.pageWidth, rPdfPageRenderer.pageHeight);
                                matrix.mapRect(bounds);
                                canvas.drawRect(bounds, pageBg);

                                rPdfPageRenderer.renderInto(renderTarget, matrix);
                            }

                            /* If a newer render request arrived during this iteration, render
                             * again; otherwise we're done. */
                            boolean outdated = false;
                            synchronized (pendingRenderLock) {
                                // A generation mismatch means a gesture or new request came in
                                // during this pass, so the loop renders again with the latest
                                // request.
                                if (renderContext.generation != renderGeneration) {
                                    outdated = true;
                                } else {
                                    pendingRender = null;
                                }
                            }

                            if (outdated == false) {
                                App.getLog().d("PDF hi-res overlay rendered at %d x %d (x%f) in %dms", renderContext.targetWidth, renderContext.targetHeight, renderContext.scale, System.currentTimeMillis() - t0);
                                break;
                            }
                        } while(true);
                    } catch(Throwable throwable) {
                        // show whatever has been rendered so far
                        synchronized (pendingRenderLock) {
                            // On any failure the request is cleared so future calls can start a
                            // new thread. Whatever was drawn so far is still posted below.
                            pendingRender = null;
                        }
                    }

                    // The result is shown only if no newer gesture or request has bumped the
                    // generation since this pass copied its request.
                    if(renderTarget != null) {
                        final RenderContext finalRenderContext = renderContext;
                        final Bitmap finalRenderTarget = renderTarget;
                        post(() -> {
                            synchronized (pendingRenderLock) {
                                if (finalRenderContext.generation != renderGeneration) {
                                    return;
                                }
                            }

                            overlayView.setImageBitmap(finalRenderTarget);
                            overlayView.setVisibility(VISIBLE);
                        });
                    }
                }
            }.start();
        }
    }

    /**
     * Creates the renderer for one downloaded page and draws it into the shared low-resolution
     * bitmap. Spreads place the page in the left or right half, and single pages fill the whole
     * bitmap.
     */
    private void renderBitmap(Response response, Story.SpreadAffinity affinity) {
        final boolean isSpread = affinity != Story.SpreadAffinity.none;
        final PdfPageRenderer pdfPageRenderer;

        // Single-page mode stores its renderer in the left slot. The overlay renderer and the
        // right-page offsets below depend on this.
        if(affinity == Story.SpreadAffinity.left || affinity == Story.SpreadAffinity.none) {
            lPdfPageRenderer = pdfPageRenderer = new PdfPageRenderer(response);
        } else {
            rPdfPageRenderer = pdfPageRenderer = new PdfPageRenderer(response);
        }

        Bitmap bitmap;
        // The first page of a spread to arrive builds the shared bitmap, and the second page draws
        // into it. The pages arrive on download threads, so the bitmap is looked up, built and
        // stored under one lock. A destroyed view keeps no bitmap.
        synchronized (pdfBitmapLock) {
            if (isZombie) {
                return;
            }
            bitmap = pdfBitmap;

            if (bitmap == null) {
                // A spread gives each page half the screen width, and a single page gets three
                // quarters. With a 1080 px screen that is 540 or 810 px.
                pdfBaselineWidth = (int) (App.getDevice().getScreenWidth() * (isSpread ? 0.5f : 0.75f));
                if(pdfBaselineWidth > 0 && pdfPageRenderer.pageWidth > 0 && pdfPageRenderer.pageHeight > 0) {
                    // Pages with zero width or height, or a zero baseline width, get no bitmap.
                    // renderBitmap then draws nothing, and postReady passes null to the image
                    // view.
                    bitmap = constructPdfBitmap((float) pdfPageRenderer.pageWidth / pdfPageRenderer.pageHeight, isSpread);
                }
            }
            pdfBitmap = bitmap;
        }

        try {
            if (bitmap != null) {
                if (affinity == Story.SpreadAffinity.left) {
                    // Scale comes from the bitmap's actual width, so the reduced bitmap after an
                    // out-of-memory error is still filled correctly. For example, a 1080 px bitmap
                    // and a 600-unit page give 540 / 600 = 0.9.
                    final float targetScale = (bitmap.getWidth() / 2f) / lPdfPageRenderer.pageWidth;

                    Matrix matrix = new Matrix();
                    matrix.postScale(targetScale, targetScale);
                    lPdfPageRenderer.renderInto(bitmap, matrix);
                } else if (affinity == Story.SpreadAffinity.right) {
                    // The right page uses the left page's width for both scale and offset when the
                    // left exists. Its drawing then starts at half the bitmap: 600 × 0.9 = 540 px.
                    final float targetScale = (bitmap.getWidth() / 2f) / (lPdfPageRenderer != null ? lPdfPageRenderer : rPdfPageRenderer).pageWidth;

                    Matrix matrix = new Matrix();
                    // postTranslate before postScale means the offset is given in PDF units and is
                    // scaled together with the page.
                    matrix.postTranslate((lPdfPageRenderer != null ? lPdfPageRenderer : rPdfPageRenderer).pageWidth, 0);
                    matrix.postScale(targetScale, targetScale);
                    rPdfPageRenderer.renderInto(bitmap, matrix);
                } else if (affinity == Story.SpreadAffinity.none) {
                    pdfPageRenderer.renderInto(bitmap, (Rect) null);
                }
            }
        } catch (Throwable t) {
            if(isZombie == false) {
                App.getLog().w("PDF can't render: %s", t.getLocalizedMessage());
            }
        }
    }

    /**
     * Builds a bitmap that is pdfBaselineWidth wide per page, with height taken from the page
     * aspect ratio. For example, a 540 px baseline and a 600×800 page (aspect 0.75) give 720 px of
     * height, so a spread is 1080×720.
     */
    private Bitmap constructPdfBitmap(float pdfAspect, boolean isSpread) {
        final int bitmapWidth = pdfBaselineWidth;
        final int bitmapHeight = (int) (bitmapWidth / pdfAspect);
        final int targetWidth = bitmapWidth * (isSpread ? 2 : 1);
        Bitmap b;

        try {
            b = Bitmap.createBitmap(targetWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError oom) {
            try {
                // On the first out-of-memory error, both sides are cut to a quarter: the example
                // spread becomes (540 / 4) × 2 = 270 by 720 / 4 = 180. If that also fails, null is
                // returned and no page is drawn.
                int reducedTargetWidth = (bitmapWidth / 4) * (isSpread ? 2 : 1);
                b = Bitmap.createBitmap(reducedTargetWidth, bitmapHeight / 4, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError secondOom) {
                b = null;
                App.getLog().i("PDF can't render (OOM)");
            }
        }

        if (b != null) {
            // A non-null url means single-page mode, so the whole bitmap is white. For a spread,
            // only the halves whose URL is still set are whitened. That includes the page being
            // drawn now, because its URL is cleared after rendering.
            if (url != null) {
                b.eraseColor(Color.WHITE);
            } else {
                Canvas canvas = new Canvas(b);
                Paint pageBg = new Paint();
                pageBg.setColor(Color.WHITE);

                int bW = b.getWidth(), bH = b.getHeight();
                Rect left = new Rect(0, 0, bW / 2, bH);
                if (lUrl != null) {
                    canvas.drawRect(left, pageBg);
                }
                Rect right = new Rect(bW / 2, 0, bW, bH);
                if (rUrl != null) {
                    canvas.drawRect(right, pageBg);
                }
            }
        }

        return b;
    }

    private void showAppbar(boolean show) {
        if(delegate != null) {
            delegate.showAppbar(show);
        }
    }

    /**
     * The tap point is treated as a fraction of the image, since x is compared with 0.5. For
     * spreads, x is turned into a fraction of the chosen page. For example, a tap at x = 0.7 picks
     * the right story and becomes (0.7 − 0.5) × 2 = 0.4.
     */
    private void openStoryAtPoint(PointF point) {
        Story targetStory;
        final float offset, denominator;

        // With no spread stories set, the single story is used and the point is left unchanged.
        if(lStory == null && rStory == null) {
            targetStory = story;
            offset = 0;
            denominator = 1;
        } else {
            if(point.x < 0.5) {
                targetStory = lStory;
                offset = 0;
            } else {
                targetStory = rStory;
                offset = 0.5f;
                point.x -= 0.5f;
            }

            denominator = 2;
            // This changes the caller's PointF in place.
            point.x *= 2;
        }

        if (targetStory != null) {
            JSONArray hotspots = targetStory.pdfHotspots();
            // Each entry carries one url and a list of rectangles in page fractions. Any rectangle
            // containing the point opens that entry's url.
            for(int i = 0; i < hotspots.length(); i++) {
                try {
                    JSONObject entityObject = hotspots.getJSONObject(i);
                    JSONArray hotspot = entityObject.optJSONArray("hotspots");
                    if (hotspot == null) {
                        continue;
                    }
                    for(int j = 0; j < hotspot.length(); j++) {
                        JSONObject object = hotspot.getJSONObject(j);
                        float x = (float) object.optDouble("x");
                        float y = (float) object.optDouble("y");
                        float w = (float) object.optDouble("w");
                        float h = (float) object.optDouble("h");
                        RectF rect = new RectF(x, y, x + w, y + h);

                        // Rectangle edges come from optDouble. A missing key gives NaN, and then
                        // the rectangle matches no point.
                        if (rect.contains(point.x, point.y)) {
                            String url = entityObject.optString("url");
                            if (TextUtils.isEmpty(url) == false) {
                                final String scheme = Uri.parse(url).getScheme();
                                // Relative paths and http or https links are resolved against the
                                // story. Other schemes are passed through unchanged.
                                if (scheme == null || scheme.startsWith("http")) {
                                    url = targetStory.resolveRelativeUrl(url);
                                }

                                if (TextUtils.isEmpty(url) == false) {
                                    // The highlight is placed back in whole-image fractions. For
                                    // example, a right-page hotspot at x = 0.4 maps to 0.4 / 2 +
                                    // 0.5 = 0.7, which is where the user tapped.
                                    touchEnabled = false;
                                    highlightView.setAlpha(0);
                                    highlightView.setVisibility(VISIBLE);
                                    Point topLeft = imageView.normalizedToPixels((x / denominator) + offset, y);
                                    Point bottomRight = imageView.normalizedToPixels((x / denominator) + offset + (w / denominator), y + h);
                                    LayoutParams layoutParams = new LayoutParams(bottomRight.x - topLeft.x, bottomRight.y - topLeft.y);
                                    layoutParams.leftMargin = topLeft.x;
                                    layoutParams.topMargin = topLeft.y;
                                    layoutParams.topToTop = ConstraintSet.PARENT_ID;
                                    layoutParams.startToStart = ConstraintSet.PARENT_ID;
                                    highlightView.setLayoutParams(layoutParams);
                                    requestLayout();

                                    final Story storyToTrackHotspot = targetStory;
                                    final String urlToVisit = url;
                                    highlightView.animate()
                                            .setDuration(200)
                                            .alpha(1)
                                            .setListener(new AnimatorListener() {
                                                @Override
                                                public void onAnimationFinish() {
                                                    // Analytics and navigation run only after the 200 ms
                                                    // fade-in completes. Touch stays disabled until
                                                    // then, so a second tap can't start another
                                                    // highlight.
                                                    App.getAnalytics().trackHotspotTapped(storyToTrackHotspot, urlToVisit);
                                                    openUrl(urlToVisit);
                                                    touchEnabled = true;
                                                    highlightView.setVisibility(GONE);
                                                }
                                            })
                                            .start();
                                    // Only the inner loop over rectangles ends here. Later hotspot
                                    // entries are still checked against the point.
                                    break;
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    App.getLog().w("Malformed PDF hotspot array");
                }
            }
        }
    }

    /**
     * The content group gets the first chance to handle the URL. Otherwise it is opened through
     * the activity, tagged with the single-page story as its source.
     */
    private void openUrl(String externalUrl) {
        if(isZombie) {
            return;
        }

        boolean handledLocally = delegate.contentGroupFragment().navigateToUrl(externalUrl);
        if (handledLocally == false) {
            FragmentActivity activity = delegate.contentGroupFragment().getActivity();
            if(activity != null) {
                App.DeepLinkSource source = new App.DeepLinkSource("ArticleView", story);
                WebViewHelperClient.launchUrl(activity, null, externalUrl, source);
            }
        }
    }

    /**
     * While loading, this layout is made fully transparent under the mask. Nothing happens if
     * there is no delegate or no mask helper.
     */
    private void showLoadingMask(boolean show) {
        if(delegate != null) {
            LoadingMaskHelper loadingMaskHelper = delegate.contentFragment().getLoadingMaskHelper();
            if (loadingMaskHelper != null) {
                if (show) {
                    loadingMaskHelper.show();
                    setAlpha(0);
                } else {
                    loadingMaskHelper.hide();
                    setAlpha(1);
                }
            }
        }
    }

    /**
     * Schedules the links tooltip over the middle of the page that just loaded, unless that page's
     * story is known to have no hotspots. A null story still gets the tip.
     */
    private void scheduleTips(Story.SpreadAffinity affinity) {
        if(affinity == Story.SpreadAffinity.left && lStory != null && lStory.pdfHotspots().length() == 0) {
            return;
        } else if(affinity == Story.SpreadAffinity.right && rStory != null && rStory.pdfHotspots().length() == 0) {
            return;
        } else if(affinity == Story.SpreadAffinity.none && story != null && story.pdfHotspots().length() == 0) {
            return;
        }

        // For example, with a 1080 px width, a right spread page has a 540 px segment starting at
        // x = 540. The tip rectangle then spans x from 802 to 818, starting at the vertical middle
        // and extending 8 px down.
        final int segmentWidth = getWidth() / (affinity == Story.SpreadAffinity.none ? 1 : 2);
        final int screenX = affinity == Story.SpreadAffinity.right ? segmentWidth : 0;

        App.runDelayedOnMainThread(() -> {
            if(isZombie || delegate == null) {
                return;
            }

            // The tooltip runs after 150 ms on the main thread and is skipped if the view was
            // destroyed or detached in between.
            final int mockScreenDestinationRadius = 8;
            App.INSTANCE.tooltipManager.scheduleTip(
                    "pdf_content_links",
                    null,
                    null,
                    delegate.contentGroupFragment(),
                    this,
                    new Rect(screenX + (segmentWidth / 2) - mockScreenDestinationRadius,
                            getHeight() / 2,
                            screenX + (segmentWidth / 2) + mockScreenDestinationRadius,
                            (getHeight() / 2) + mockScreenDestinationRadius));
        }, 150);
    }

    /**
     * Runs once per install, after content is first shown. It adds a tinted view over every
     * hotspot and pulses them to draw attention to the links. Touch is blocked until an animation
     * ends.
     */
    private void flashHotspots() {
        if(isZombie || delegate == null) {
            return;
        } else if(imageView.hasImage() == false) {
            return;
        } else if(UserDefaults.settings.getBoolean("com.altero.pugpigbolt.hints.seenpdfhotspots", false)) {
            return;
        }

        Story targetStory = null;
        float offset = 0;
        float denominator;

        // For a spread, only one page's hotspots are flashed: the left story when present,
        // otherwise the right one, shifted into the right half.
        if(lStory != null) {
            targetStory = lStory;
            denominator = 2;
        } else if(rStory != null) {
            targetStory = rStory;
            offset = 0.5f;
            denominator = 2;
        } else {
            targetStory = story;
            denominator = 1;
        }

        boolean added = false;
        JSONArray hotspots = targetStory.pdfHotspots();
        for(int i = 0; i < hotspots.length(); i++) {
            try {
                JSONObject entityObject = hotspots.getJSONObject(i);
                JSONArray hotspot = entityObject.optJSONArray("hotspots");
                if (hotspot == null) {
                    continue;
                }

                for(int j = 0; j < hotspot.length(); j++) {
                    added = true;

                    JSONObject object = hotspot.getJSONObject(j);
                    float x = (float) object.optDouble("x");
                    float y = (float) object.optDouble("y");
                    float w = (float) object.optDouble("w");
                    float h = (float) object.optDouble("h");

                    View v = new View(getContext());
                    v.setTag("hotspot-animation");
                    addView(v);
                    v.setBackgroundColor(App.getTheme().content_pdf_hint_colour);
                    v.setAlpha(0);
                    v.setVisibility(VISIBLE);
                    // Page fractions are mapped into whole-image fractions as in openStoryAtPoint,
                    // then converted to pixels by the image view at its current zoom.
                    Point topLeft = imageView.normalizedToPixels((x / denominator) + offset, y);
                    Point bottomRight = imageView.normalizedToPixels((x / denominator) + offset + (w / denominator), y + h);
                    LayoutParams layoutParams = new LayoutParams(bottomRight.x - topLeft.x, bottomRight.y - topLeft.y);
                    layoutParams.leftMargin = topLeft.x;
                    layoutParams.topMargin = topLeft.y;
                    layoutParams.topToTop = ConstraintSet.PARENT_ID;
                    layoutParams.startToStart = ConstraintSet.PARENT_ID;
                    v.setLayoutParams(layoutParams);
                }
            } catch (JSONException e) {
                App.getLog().w("Malformed PDF hotspot array");
            }
        }

        // Nothing is animated or blocked when no story entry has a hotspot rectangle.
        if(added) {
            touchEnabled = false;

            forceLayout();
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (view.getTag() == "hotspot-animation") {
                    // Each view fades from 0 to 0.5 and back. With REVERSE and five repeats that
                    // makes six 500 ms legs, about three seconds in all, ending at alpha 0. The
                    // views stay attached but invisible.
                    ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat(View.ALPHA, 0.5f));
                    objectAnimator.setDuration(500);
                    objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                    objectAnimator.setRepeatCount(5);
                    objectAnimator.addListener(new AnimatorListener() {
                        @Override
                        public void onAnimationFinish() {
                            touchEnabled = true;
                            UserDefaults.settings.edit().putBoolean("com.altero.pugpigbolt.hints.seenpdfhotspots", true).apply();
                        }
                    });
                    objectAnimator.start();
                }
            }
        }
    }

    /**
     * A snapshot of one overlay render request. The render thread copies it under
     * pendingRenderLock so the main thread can keep updating the shared instance.
     */
    private static class RenderContext {
        public int generation;
        public int targetWidth;
        public int targetHeight;
        public float scale;
        public PointF translate;

        /**
         * The copy takes each field's current value. The translate field refers to the same PointF
         * object rather than a new one.
         */
        public RenderContext duplicate() {
            RenderContext renderContext = new RenderContext();
            renderContext.generation = this.generation;
            renderContext.targetWidth = this.targetWidth;
            renderContext.targetHeight = this.targetHeight;
            renderContext.scale = this.scale;
            renderContext.translate = this.translate;

            return renderContext;
        }
    }
}
