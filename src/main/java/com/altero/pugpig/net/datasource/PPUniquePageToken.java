package com.altero.pugpig.net.datasource;

import com.altero.pugpig.datasource.DocumentDataSource;

import java.net.URL;

/**
 * Names a page independently of any data source's numbering: by the page's URL. The same page in a
 * filtered and an unfiltered source has equal tokens.
 */
public class PPUniquePageToken {
    private final String url;

    private PPUniquePageToken(String url) {
        this.url = url;
    }

    /**
     * Null when the page has no URL.
     */
    public static PPUniquePageToken uniquePageTokenForPageNumber(int pageNumber, DocumentDataSource dataSource) {
        if (dataSource == null || pageNumber < 0 || pageNumber >= dataSource.numberOfPages()) return null;
        URL pageURL = dataSource.urlForPageNumber(pageNumber);
        return pageURL == null ? null : new PPUniquePageToken(pageURL.toExternalForm());
    }

    /**
     * The token's page in dataSource, or -1.
     */
    public static int pageNumberForUniquePageToken(PPUniquePageToken token, DocumentDataSource dataSource) {
        if (token == null || dataSource == null) return -1;
        for (int i = 0; i < dataSource.numberOfPages(); i++) {
            URL pageURL = dataSource.urlForPageNumber(i);
            if (pageURL != null && token.url.equals(pageURL.toExternalForm())) return i;
        }
        return -1;
    }

    public String url() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PPUniquePageToken && ((PPUniquePageToken) o).url.equals(url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    @Override
    public String toString() {
        return url;
    }
}
