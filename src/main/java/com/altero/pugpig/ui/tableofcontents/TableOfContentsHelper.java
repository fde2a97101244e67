package com.altero.pugpig.ui.tableofcontents;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.container.AtomEntry;
import com.altero.pugpig.data_source_filter.KGFilteredDataSource;
import com.altero.pugpig.datasource.DocumentExtendedDataSource;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.ui.PPAbstractTableOfContentsProvider;
import com.altero.pugpig.ui.PPContentViewTableOfContentsInterface;
import com.altero.pugpig.ui.PPTheme;
import com.altero.pugpig.ui.Size;
import com.altero.pugpig.util.BitmapUtils;
import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.Dispatch;

import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The state a table of contents shares with its owner: its root view, the reader it drives, the
 * document and data source shown, and the theme namespace; and the loading of page pictures.
 */
public class TableOfContentsHelper {
    public static final String ICON_QUERY = "atom:link[@rel='icon']/@href";
    private static final ExecutorService loader = Executors.newFixedThreadPool(2);
    private static final Map<ImageView, URL> pendingImages = new WeakHashMap<>();

    private View rootView;
    private PPContentViewTableOfContentsInterface contentView;
    private PPAbstractTableOfContentsProvider provider;
    private DocumentExtendedDataSource dataSource;
    private Document document;
    private String themeNamespace;

    public TableOfContentsHelper() {
    }

    public View rootView() { return rootView; }
    public void setRootView(View rootView) { this.rootView = rootView; }

    public PPContentViewTableOfContentsInterface contentView() { return contentView; }

    public void setContentView(PPContentViewTableOfContentsInterface contentView, PPAbstractTableOfContentsProvider provider) {
        this.contentView = contentView;
        this.provider = provider;
    }

    public PPAbstractTableOfContentsProvider provider() { return provider; }

    public DocumentExtendedDataSource dataSource() { return dataSource; }
    public void setDataSource(DocumentExtendedDataSource dataSource) { this.dataSource = dataSource; }

    public Document document() { return document; }
    public void setDocument(Document document) { this.document = document; }

    public String themeNamespace() { return themeNamespace; }
    public void setThemeNamespace(String themeNamespace) { this.themeNamespace = themeNamespace; }

    /**
     * Shows the page's icon (its entry's icon link) in imageView, loaded off the main thread. The
     * image view is cleared first; a late picture for a recycled view is dropped.
     */
    public void loadImageViewForPageNumber(final ImageView imageView, int pageNumber, Size size) {
        imageView.setImageDrawable(null);
        pendingImages.remove(imageView);
        if (dataSource == null || !KGFilteredDataSource.implementsEntryForPageNumber(dataSource)) return;
        AtomEntry entry = KGFilteredDataSource.entryForPageNumber(dataSource, pageNumber);
        final URL iconURL = entry == null ? null : entry.urlFromQuery(ICON_QUERY);
        if (iconURL == null) return;
        pendingImages.put(imageView, iconURL);
        loader.execute(() -> {
            final Bitmap bitmap = BitmapUtils.decodeByteArray(DataUtils.dataWithContentsOfURL(iconURL));
            Dispatch.performOnMainThread(() -> {
                if (iconURL.equals(pendingImages.get(imageView))) {
                    pendingImages.remove(imageView);
                    imageView.setImageBitmap(bitmap);
                }
            });
        });
    }

    /**
     * requestedWidth when positive; otherwise the whole screen on phones and a third of it
     * (at least 320 dp) on tablets.
     */
    public static float getTableOfContentsWidth(float requestedWidth) {
        if (requestedWidth > 0) return requestedWidth;
        Context context = Application.context();
        if (context == null) return 320;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (PPTheme.isPhone()) return metrics.widthPixels;
        return Math.max(metrics.widthPixels / 3f, PPTheme.dpToPixels(320));
    }
}
