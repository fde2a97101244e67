package com.altero.pugpig.sharing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.altero.pugpig.datasource.AtomFeedDataSource;
import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.datasource.DocumentExtendedDataSource;
import com.altero.pugpig.ui.PagedDocControlEx;

import java.net.URL;

/**
 * A way to share the page a reader shows: its title and its web address (the page's web version
 * when the edition gives one, else the page URL).
 */
public abstract class SharingService {
    protected final PagedDocControlEx pagedDocControl;

    protected SharingService(PagedDocControlEx pagedDocControl) {
        this.pagedDocControl = pagedDocControl;
    }

    /**
     * The name shown in the list of services.
     */
    public abstract String name();

    /**
     * The Intent that shares the page, or null when there is nothing to share.
     */
    protected abstract Intent intent(String title, String link);

    public String pageTitle() {
        DocumentDataSource source = pagedDocControl == null ? null : pagedDocControl.dataSource();
        if (source instanceof DocumentExtendedDataSource) {
            return ((DocumentExtendedDataSource) source).titleForPageNumber(pagedDocControl.pageNumber());
        }
        return null;
    }

    public String pageLink() {
        DocumentDataSource source = pagedDocControl == null ? null : pagedDocControl.dataSource();
        if (source == null) return null;
        int page = pagedDocControl.pageNumber();
        URL link = source instanceof AtomFeedDataSource ? ((AtomFeedDataSource) source).externalURLForPageNumber(page) : null;
        if (link == null) link = source.urlForPageNumber(page);
        return link == null || "file".equals(link.getProtocol()) ? null : link.toExternalForm();
    }

    public void share(Activity activity) {
        Intent intent = intent(pageTitle(), pageLink());
        if (intent != null && activity != null) {
            activity.startActivity(intent);
        }
    }

    static String encode(String s) {
        return Uri.encode(s == null ? "" : s);
    }
}
