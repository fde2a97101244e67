/*
 * Builds key-value context tables for page views, view changes and edition download starts, and
 * sends each one with an empty event name through logChromeEvent to TrackingHelper. Page and view
 * events also record the device orientation from getOrientation.
 */
package com.elrora.mobile.tracking;

import android.content.res.Configuration;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.ui.PagedDocControl;

import java.util.Hashtable;

public class Analytics {

    /**
     * Reads the page number and page count from the control's data source. A page number at or
     * past the count logs "unavailable" instead of a URL path. For example, with 5 pages and page
     * 5, the URL is "unavailable".
     */
    public static void logPageControlActivePage(PagedDocControl pageControl) {
        int pageNumber = pageControl.pageNumber();
        int numPages = pageControl.dataSource().numberOfPages();

        String contentURL = (pageNumber < numPages) ? pageControl.dataSource().urlForPageNumber(pageNumber).getPath() : "unavailable";

        Hashtable<String, Object> contextData = new Hashtable<String, Object>();
        contextData.put("url", contentURL);
        contextData.put("DeviceOrientation", getOrientation());

        logChromeEvent("", contextData);
    }

    public static void logViewChange(String newViewName) {
        Hashtable<String, Object> contextData = new Hashtable<String, Object>();
        contextData.put("view", newViewName);
        contextData.put("DeviceOrientation", getOrientation());

        logChromeEvent("", contextData);
    }

    /**
     * Unlike the page and view events, this event carries no orientation.
     */
    public static void logDownloadStartedForEdition(String editionId, String startedBy) {
        Hashtable<String, Object> contextData = new Hashtable<String, Object>();
        contextData.put("editionId", editionId);
        contextData.put("startedBy", startedBy);

        logChromeEvent("", contextData);
    }

    /**
     * All three loggers above go through this method, so it is the one place that hands events to
     * the measurement library.
     */
    public static void logChromeEvent(String event, Hashtable<String, Object> data) {
        TrackingHelper.trackCustomEvents(event, data);
    }

    private static String getOrientation() {
        // Landscape reports "landscape"; any other value, including unknown ones, reports
        // "portrait".
        return (Application.orientation() == Configuration.ORIENTATION_LANDSCAPE) ? "landscape" : "portrait";
    }

}
