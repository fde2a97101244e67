/*
 * An activity that is started by a deep link intent and turns the link's URI into one app action.
 * The URI host picks the action (login, subscribe, settings, download or content), and the query
 * is split on '&' into "name=value" tokens that are scanned for editionID and pageURL. Actions are
 * carried out through the app's AppDelegate, which is fetched once and cached. When the URI is
 * missing, has no host or names an unknown action, or when content cannot find its edition, the
 * splash screen is shown instead.
 */
package com.altero.pugpig.products;

import android.net.Uri;
import android.os.Bundle;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.app.StandardViewController;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.util.PPLog;
import com.altero.pugpig.util.URLUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * The entry point for all deep link intents (that need to perform some initial action)
 */

public class DeepLinkHelper extends StandardViewController {

    /**
     * Matched with contains() and stripped with replace(), so the prefix may appear anywhere in a
     * token.
     */
    private static String parameterEditionID = "editionID=";
    private static String parameterPageURL = "pageURL=";

    private AppDelegate appDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri data = getIntent().getData();
        // openURL returns false for a null URI, so an intent without data also ends at the splash
        // screen.
        if (!openURL(data)) {
            appDelegate().showSplashScreen();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Saved state is deliberately not restored.
    }

    /**
     * Fetched lazily from Application.delegate() and cached; the cast requires the delegate to be
     * an AppDelegate.
     */
    private AppDelegate appDelegate() {
        if (appDelegate == null) {
            appDelegate = ((AppDelegate)Application.delegate());
        }
        return appDelegate;
    }

    /**
     * Returns true when the link was handled, which keeps the splash screen from showing. download
     * reports success even if no edition matches, while content reports success only after a
     * document is found and opened.
     */
    private boolean openURL(Uri data) {
        boolean result = false;
        if (data != null && data.getHost() != null) {
            String query = data.getQuery();
            StringTokenizer stringtokenizer = null;
            if (query != null) {
                // The tokenizer is consumed as it is read: editionIdFromParameters advances it
                // past the matching token, so it cannot be reused afterwards to search for other
                // parameters.
                stringtokenizer = new StringTokenizer(query , "&");
            }

            switch (data.getHost()) {
                case "login":
                    appDelegate().showAccount();
                    result = true;
                    break;

                case "subscribe":
                    appDelegate().showSubscribe();
                    result = true;
                    break;

                case "settings":
                    appDelegate().showSettings();
                    result = true;
                    break;

                case "download":
                    // editionIdFromParameters returns an empty string rather than null when
                    // editionID is absent, so whether anything downloads depends on the
                    // documentWithUuid lookup.
                    String editionIdDownloadString = editionIdFromParameters(stringtokenizer);
                    if (editionIdDownloadString != null) {
                        Document editionToDownload = DocumentManager.sharedManager().documentWithUuid(editionIdDownloadString);
                        if (editionToDownload != null) {
                            PPLog.Log("Automatically downloading edition '%s'", editionIdDownloadString);
                            editionToDownload.authoriseAndDownload();
                        }
                    }
                    result = true;
                    break;

                case "content":
                    // The page URL is read from a fresh tokenizer, so pageURL is found whether it
                    // comes before or after editionID.
                    String editionIdContentString = editionIdFromParameters(stringtokenizer);
                    // Example: "content?editionID=abc&pageURL=p1.html" looks up edition "abc" and
                    // opens it at "p1.html"; if no edition matches, result stays false.
                    Document document = DocumentManager.sharedManager().documentWithUuid(editionIdContentString);
                    if (document != null) {
                        String pageUrl = pageUrlFromParameters(query != null ? new StringTokenizer(query , "&") : null);
                        URL url = URLUtils.URLWithString(pageUrl);
                        appDelegate().openDocument(document, url);
                        result = true;
                    }
                    break;
            }
        }
        return result;
    }

    /**
     * Returns the value of the first token containing "pageURL=", or an empty string when the
     * tokenizer is null or no token matches.
     */
    private String pageUrlFromParameters(StringTokenizer tokenizer) {
        String result = "";
        while(tokenizer != null && tokenizer.hasMoreElements()) {
            String param = tokenizer.nextToken();
            if (param.contains(parameterPageURL)) {
                result = param.replace(parameterPageURL, "");
                break;
            }
        }

        return result;
    }

    /**
     * Same scan as pageUrlFromParameters: "editionID=42" yields "42", and an empty string is
     * returned when nothing matches.
     */
    private String editionIdFromParameters(StringTokenizer tokenizer) {
        String result = "";
        while(tokenizer != null && tokenizer.hasMoreElements()) {
            String param = tokenizer.nextToken();
            if (param.contains(parameterEditionID)) {
                result = param.replace(parameterEditionID, "");
                break;
            }
        }

        return result;
    }

    /**
     * Resolves a page URL to a page number inside the document's cache, or -1 if neither attempt
     * finds it. It first tries the path relative to the cache root mapped from a catch-all URL.
     */
    private int getPathFromPageURL(Document doc, String editionID, String pageUrl) {
        URL catchAllURL = URLUtils.URLWithString("http:///");

        String editionPath = doc.cache().cacheURLForURL(catchAllURL).getPath();
        int page = getPageNumber(editionPath + pageUrl, doc);

        // Fall back to resolving the page relative to the edition's own directory.
        if (page == -1) {
            editionPath = doc.cache().cacheURLForURL(doc.sourceURL()).getPath();
            String editionDirPart = ("/" + editionID + "/");
            // Cuts the cached source path just after the edition's directory: ".../abc/feed.xml"
            // with editionID "abc" becomes ".../abc/", and the page URL is then appended to it.
            editionPath = editionPath.substring(0, editionPath.indexOf(editionDirPart) + editionDirPart.length());
            page = getPageNumber(editionPath + pageUrl, doc);
        }

        return page;

    }

    /**
     * Wraps the path in a file URL with an empty host and asks the document's data source for the
     * page; a malformed URL is logged and leaves the result at -1.
     */
    private int getPageNumber(String pathToHTML, Document doc) {
        int page = -1;
        try {
            final URL url = new URL("file", "", pathToHTML);
            page = doc.dataSource().pageNumberForURL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return page;
    }
}
