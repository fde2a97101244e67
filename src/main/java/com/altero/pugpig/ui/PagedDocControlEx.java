/*
 * Keeps one page view on screen and moves it between the pages of the data source. setPageNumber
 * clamps the target, loads the page URL, notifies observers and moves the navigator's highlight.
 * Every touch passes through dispatchTouchEvent to a GestureDetector, whose listener relays taps
 * and flings to added listeners and turns a mainly horizontal fling into a page turn. The page's
 * WebViewClient sends each link to handleLink, which sorts command, delegate, in-document, file
 * and outside links. After each load it may inject the image-tap script and schedule a snapshot
 * into the image store. The page view is created on the first page load and torn down by destroy.
 */
package com.altero.pugpig.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.imagestore.DocumentImageStore;
import com.altero.pugpig.panemanagement.DocumentPaneManagement;
import com.altero.pugpig.util.Observable;
import com.altero.pugpig.util.ObserverList;
import com.altero.pugpig.util.UserDefaults;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a document page by page: each page (a URL of the data source) is shown in a WebView, and a
 * horizontal fling turns the page. Observers can watch "pageNumber" and "fractionalPageNumber".
 * Links to other pages turn to them, command links (pugpig:) and other links go to the delegate
 * first; links the delegate leaves are opened outside the app. With image viewing on, tapping an
 * image sends the command pugpig://onImageClick/&lt;image URL&gt;.
 */
public class PagedDocControlEx extends FrameLayout implements PagedDocControl, Observable {
    public static final String COMMAND_SCHEME = "pugpig";
    public static final String FONT_SIZE_KEY = "fontSize";

    /**
     * Injected after each page load while image viewing is on. It marks each img with a data
     * attribute, so running it again on the same page adds no second click listener. It turns a
     * click into navigation to a command URL carrying the encoded image src, which handleLink then
     * hands to the delegate.
     */
    private static final String IMAGE_CLICK_SCRIPT =
            "(function(){var imgs=document.getElementsByTagName('img');for(var i=0;i<imgs.length;i++){"
            + "(function(img){if(img.getAttribute('data-pugpig-viewer'))return;img.setAttribute('data-pugpig-viewer','1');"
            + "img.addEventListener('click',function(e){e.preventDefault();"
            + "window.location.href='" + COMMAND_SCHEME + "://onImageClick/'+encodeURIComponent(img.src);});})(imgs[i]);}})();";

    /**
     * Lets java.net.URL accept the pugpig scheme, and any other scheme the default handlers
     * reject, so the delegate still receives a URL object. Such URLs are only passed along;
     * opening one fails with IOException.
     */
    private static final URLStreamHandler COMMAND_HANDLER = new URLStreamHandler() {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            throw new IOException("command URLs cannot be opened");
        }
    };

    /**
     * Holds observers registered through addObserver and is told of changes to "pageNumber" and
     * "fractionalPageNumber".
     */
    private final ObserverList observers = new ObserverList(this);
    /**
     * Extra listeners that see each confirmed tap, double tap and fling before the control acts on
     * it; their return values are ignored.
     */
    private final List<GestureDetector.SimpleOnGestureListener> gestureListeners = new ArrayList<>();
    private final GestureDetector gestureDetector;
    private PagedDocControlDelegate delegate;
    private DocumentDataSource dataSource;
    private DocumentImageStore imageStore;
    private DocumentPaneManagement paneManager;
    private PagedDocThumbnailControl navigator;
    private WebView pageView;
    /**
     * -1 means no page is shown yet. setDataSource resets to it, so the next setPageNumber loads
     * even page 0.
     */
    private int pageNumber = -1;
    /**
     * Always positive; applied to the page view as textZoom in percent.
     */
    private float fontSize = 1.0f;
    private boolean imageViewingEnabled;
    private boolean monitorPageUpdates;
    private boolean scrollEnabled = true;
    private boolean snapshotting;

    public PagedDocControlEx(Context context) {
        this(context, null);
    }

    public PagedDocControlEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each callback loops over a copy of gestureListeners, so a listener that adds another
        // listener during the callback does not disturb the loop.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                for (GestureDetector.SimpleOnGestureListener l : new ArrayList<>(gestureListeners)) l.onSingleTapConfirmed(e);
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                for (GestureDetector.SimpleOnGestureListener l : new ArrayList<>(gestureListeners)) l.onDoubleTap(e);
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                for (GestureDetector.SimpleOnGestureListener l : new ArrayList<>(gestureListeners)) l.onFling(e1, e2, velocityX, velocityY);
                // Only a fling whose horizontal speed is more than twice its vertical speed turns
                // the page. With velocityX -1200 and velocityY 400 the page goes forward by 1 (a
                // leftward swipe); with velocityY 700 nothing turns, because 1200 < 1400.
                if (scrollEnabled && Math.abs(velocityX) > Math.abs(velocityY) * 2) {
                    setPageNumber(pageNumber + (velocityX < 0 ? 1 : -1), true);
                    return true;
                }
                return false;
            }
        });
    }

    public void setDelegate(PagedDocControlDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public DocumentDataSource dataSource() {
        return dataSource;
    }

    /**
     * Resets pageNumber to -1 without loading anything, so the old page stays in the view until
     * the next setPageNumber, and rebuilds the navigator's thumbnails for the new source.
     */
    public void setDataSource(DocumentDataSource dataSource) {
        this.dataSource = dataSource;
        if (paneManager != null) paneManager.setDataSource(dataSource);
        pageNumber = -1;
        if (navigator != null) navigator.reloadThumbnails();
    }

    public DocumentImageStore imageStore() {
        return imageStore;
    }

    public void setImageStore(DocumentImageStore imageStore) {
        this.imageStore = imageStore;
    }

    public DocumentPaneManagement paneManager() {
        return paneManager;
    }

    public void setPaneManager(DocumentPaneManagement paneManager) {
        this.paneManager = paneManager;
        // Whichever of the two setters runs last, the pane manager ends up with the data source.
        if (paneManager != null && dataSource != null) paneManager.setDataSource(dataSource);
    }

    @Override
    public int pageNumber() {
        return pageNumber;
    }

    /**
     * The page number plus how far the current page has been scrolled (0 to 1).
     */
    public float fractionalPageNumber() {
        // Before any page is shown this gives 0, because pageNumber -1 is raised to 0.
        if (pageView == null || pageNumber < 0) return Math.max(pageNumber, 0);
        // range is the scrollable height in pixels, at least 1 so the division below is safe.
        // Content 2000 at scale 1.5 in a 1000-high view gives 3000 - 1000 = 2000, so scrollY 500
        // adds 0.25 and page 3 reads 3.25.
        int range = Math.max(1, Math.round(pageView.getContentHeight() * pageView.getScale()) - pageView.getHeight());
        return pageNumber + Math.min(1f, Math.max(0f, pageView.getScrollY() / (float) range));
    }

    public int numberOfPages() {
        return dataSource == null ? 0 : dataSource.numberOfPages();
    }

    public void setPageNumber(int pageNumber) {
        setPageNumber(pageNumber, false);
    }

    /**
     * Shows the page (clamped to the document). animated fades the new page in.
     */
    public void setPageNumber(int newPageNumber, boolean animated) {
        // Nothing happens without pages. Otherwise the target is clamped: -3 gives page 0, and 12
        // in a 10-page document gives page 9.
        if (dataSource == null || dataSource.numberOfPages() == 0) return;
        int page = Math.max(0, Math.min(newPageNumber, dataSource.numberOfPages() - 1));
        // Choosing the shown page again does nothing once the view exists. While the view is still
        // null, the page is loaded even if pageNumber already matches.
        if (page == pageNumber && pageView != null) return;
        pageNumber = page;
        URL url = dataSource.urlForPageNumber(page);
        WebView view = pageView();
        // A null URL from the data source still updates the page number, observers and navigator,
        // and leaves the old content in the view.
        if (url != null) {
            view.loadUrl(url.toExternalForm());
        }
        if (animated) {
            // The fade starts from fully transparent while the new URL loads and lasts 250 ms.
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(250);
        }
        // Both keys change together because fractionalPageNumber is derived from pageNumber.
        observers.didChangeValueForKey("pageNumber");
        observers.didChangeValueForKey("fractionalPageNumber");
        if (navigator != null) navigator.setSelectedPageNumber(page);
    }

    public Object savePosition() {
        return pageNumber;
    }

    /**
     * position is what savePosition returned (a page number).
     */
    public void restorePosition(Object position) {
        // Anything that is not a Number, null included, restores page 0.
        setPageNumber(position instanceof Number ? ((Number) position).intValue() : 0);
    }

    public void setImageViewingEnabled(boolean enabled) {
        imageViewingEnabled = enabled;
    }

    /**
     * When on, scrolling within a page is reported as changes of "fractionalPageNumber".
     */
    public void setMonitorPageUpdates(boolean monitor) {
        monitorPageUpdates = monitor;
    }

    /**
     * Whether a fling turns the page.
     */
    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    public void setNavigator(PagedDocThumbnailControl navigator) {
        this.navigator = navigator;
        if (navigator != null) navigator.setPagedDocControl(this);
    }

    public void addGestureListener(GestureDetector.SimpleOnGestureListener listener) {
        if (listener != null) gestureListeners.add(listener);
    }

    // MARK: Text size

    public float fontSize() {
        return fontSize;
    }

    /**
     * The scale of the pages' text, 1 being as published.
     */
    public void setFontSize(float fontSize) {
        this.fontSize = fontSize > 0 ? fontSize : 1.0f;
        // textZoom takes a percentage, so 1.25 becomes 125. Before the view exists the value is
        // only stored; pageView() applies it when it creates the view.
        if (pageView != null) pageView.getSettings().setTextZoom(Math.round(this.fontSize * 100));
    }

    public void initFontSizeFromUserDefaults() {
        // A stored value of zero or below falls back to 1.0 in setFontSize.
        setFontSize(new UserDefaults().floatForKey(FONT_SIZE_KEY));
    }

    public void saveFontSizeToUserDefaults() {
        UserDefaults defaults = new UserDefaults();
        defaults.setFloat(fontSize, FONT_SIZE_KEY);
        defaults.synchronize();
    }

    /**
     * Steps the text size by step between min and max, wrapping round at the end (downwards when
     * reverse).
     */
    public void cycleFontSizeFrom(float min, float max, float step, boolean reverse) {
        float next = reverse ? fontSize - step : fontSize + step;
        // Half a step of tolerance absorbs float drift. With min 0.8, max 1.4 and step 0.2, going
        // up from 1.4 gives 1.6 > 1.5, so it wraps to 0.8. Going down from 0.8 gives 0.6 < 0.7, so
        // it wraps to 1.4.
        if (next > max + step / 2) next = min;
        if (next < min - step / 2) next = max;
        // Rounding to hundredths keeps repeated steps from building up float error.
        setFontSize(Math.round(next * 100) / 100f);
    }

    // MARK: Page view

    public View currentPageView() {
        return pageView;
    }

    /**
     * Runs script in the current page.
     */
    public void stringByEvaluatingScript(String script) {
        // The script's result is discarded, and evaluateJavascript runs asynchronously.
        if (pageView != null && script != null) pageView.evaluateJavascript(script, null);
    }

    /**
     * While on, each page is pictured into the image store (for the thumbnails) once loaded.
     */
    public void startSnapshotting() {
        snapshotting = true;
    }

    public void stopSnapshotting() {
        snapshotting = false;
    }

    /**
     * After destroy, a later setPageNumber builds a new view through pageView(), but the added
     * gesture listeners are gone.
     */
    public void destroy() {
        if (pageView != null) {
            removeView(pageView);
            pageView.destroy();
            pageView = null;
        }
        gestureListeners.clear();
    }

    @SuppressLint("ClickableViewAccessibility")
    private WebView pageView() {
        if (pageView == null) {
            pageView = new WebView(getContext());
            pageView.getSettings().setTextZoom(Math.round(fontSize * 100));
            pageView.setWebViewClient(new PageClient());
            pageView.setOnScrollChangeListener((v, x, y, oldX, oldY) -> {
                if (monitorPageUpdates) observers.didChangeValueForKey("fractionalPageNumber");
            });
            addView(pageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return pageView;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector sees every touch first but never stops it, so the event still reaches the
        // page view; the result is true if either side handled it.
        boolean handled = gestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event) || handled;
    }

    private final class PageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, WebResourceRequest request) {
            // Returning true keeps the page view from loading the link itself. Only file links
            // that are not pages of the document load in place.
            return handleLink(request.getUrl());
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            if (imageViewingEnabled) {
                view.evaluateJavascript(IMAGE_CLICK_SCRIPT, null);
            }
            if (snapshotting && imageStore != null) {
                // The page is captured now, so a snapshot that comes due after the reader has
                // turned away is dropped by snapshot's check; it runs 300 ms after the load
                // finishes.
                final int page = pageNumber;
                view.postDelayed(() -> snapshot(page), 300);
            }
        }
    }

    private boolean handleLink(Uri uri) {
        URL url;
        try {
            // java.net.URL has no handler for the pugpig scheme, so command links are built with
            // COMMAND_HANDLER. Any other string the default handlers reject falls back to it too,
            // and one that even this cannot parse is swallowed by returning true.
            url = COMMAND_SCHEME.equals(uri.getScheme())
                    ? new URL(null, uri.toString(), COMMAND_HANDLER)
                    : new URL(uri.toString());
        } catch (MalformedURLException e) {
            try {
                url = new URL(null, uri.toString(), COMMAND_HANDLER);
            } catch (MalformedURLException e2) {
                return true;
            }
        }
        // Commands always end here: they go to the delegate if one is set and are never loaded.
        if (COMMAND_SCHEME.equals(uri.getScheme())) {
            if (delegate != null) delegate.documentDidExecuteCommand(this, url);
            return true;
        }
        if (delegate != null && delegate.documentDidClickLink(this, url)) {
            return true;
        }
        // A negative result from pageNumberForURL means the URL is not a page of this document.
        int page = dataSource == null ? -1 : dataSource.pageNumberForURL(url);
        if (page >= 0) {
            setPageNumber(page, true);
            return true;
        }
        // Other file URLs load inside the page view by returning false; everything else goes to
        // Application.openURL.
        if ("file".equals(url.getProtocol())) {
            return false;
        }
        Application.openURL(url);
        return true;
    }

    private void snapshot(int page) {
        // Dropped if the view is gone, another page is showing, or the view has no size yet.
        if (pageView == null || page != pageNumber || pageView.getWidth() == 0 || pageView.getHeight() == 0) return;
        float scale = 0.25f;
        // Quarter size and at least 1x1, so a 1080x1920 view gives a 270x480 picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(pageView.getWidth() * scale)),
                Math.max(1, Math.round(pageView.getHeight() * scale)), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        // Scaling and then shifting by the scroll offset captures the part of the page now
        // visible, not its top.
        canvas.translate(-pageView.getScrollX(), -pageView.getScrollY());
        pageView.draw(canvas);
        imageStore.setImageForPageNumber(bitmap, page);
        if (navigator != null) navigator.reloadThumbnails();
    }

    // MARK: Observable

    @Override
    public void addObserver(Object observer, String keyPath, int options, Object context) {
        observers.addObserver(observer, keyPath, options, context);
    }

    @Override
    public void removeObserver(Object observer, String keyPath) {
        observers.removeObserver(observer, keyPath);
    }
}
