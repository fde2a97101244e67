/*
 * Loads a property list from the app's assets into a Dictionary and answers typed questions about
 * it. It covers feed endpoints, authorisation providers, analytics keys, feature flags kept under
 * "Features", toolbar visibility, publishing mode and which pane-partitioning class to use.
 * sharedConfig creates one instance lazily on first use, and setSharedConfig can replace it.
 * Lookups pass through cast helpers, so a missing key yields null, false, an empty Dictionary or
 * an empty list, while a value of the wrong type raises ClassCastException. Pane class choice
 * first resolves a pane model, either from a document category or by a vote over a data source's
 * pages, then maps that model to a partitioning class.
 */
package com.altero.pugpig.ui;

import android.util.Log;

import com.altero.pugpig.datasource.DocumentExtendedDataSource;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.panemanagement.SinglePanePartitioning;
import com.altero.pugpig.panemanagement.VariablePanePartitioning;
import com.altero.pugpig.panemanagement.VerticalVariablePanePartitioning;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Helper;
import com.altero.pugpig.util.PropertyList;
import com.altero.pugpig.util.URLUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

public class PPMConfig {
    /**
     * Created by the first sharedConfig call unless setSharedConfig has already stored an
     * instance.
     */
    private static PPMConfig PPMSharedConfig = null;
    /**
     * Cached "Show Debug Log" flag; null means it has not been read yet, so the config is
     * consulted only once.
     */
    private static Boolean _showDebugLog = null;

    private Dictionary _configDict;
    /**
     * Cached answer of continuousPublishing; null until that method first runs.
     */
    private Boolean _continuousPublishing = null;
    
    /**
     * Returns this so construction and loading can be chained, as sharedConfig does.
     */
    public Object init() {
        return initWithListNamed("Config");
    }
    
    private Object initWithListNamed(String listName) {
        if (this!=null) {
            URL configURL = URLUtils.URLWithString("file:///android_asset/"+listName+".plist");
            _configDict = (Dictionary) PropertyList.withContentsOfURL(configURL);
        }
        
        // Falls back to an empty Dictionary when the list cannot be read, so later lookups on
        // _configDict never hit null.
        if (_configDict==null) {
            _configDict = new Dictionary();
        }
        return this;
    }

    
    public static PPMConfig sharedConfig() {
        if (PPMSharedConfig == null) {
            PPMSharedConfig = (PPMConfig) new PPMConfig().init();
        }
        return PPMSharedConfig;
    }
    
    public static void setSharedConfig(PPMConfig config) { PPMSharedConfig = config; }

    
    public ArrayList endpoints() { return arrayForKey("OPDS Feeds"); }
    public ArrayList authProviders() { return arrayForKey("Authorisation"); }    
    
    public String urbanAirshipKey() { return stringForKey("Urban Airship Key"); }
    public String urbanAirshipSecret() { return stringForKey("Urban Airship Secret"); }
    
    /**
     * Maps an empty string to null, so callers test only for null whether the ID is missing or
     * blank.
     */
    public String googleAnalyticsTrackingID() {
        String trackingID = stringForKey("Google Analytics Tracking ID");
        if (trackingID==null||trackingID.equals(""))
            trackingID = null;
        return trackingID;
    }
    /**
     * Prefers the root "Analytics" dictionary; dictionaryForKey returns an empty Dictionary when
     * it is absent. When it is empty and a root-level ID such as "X" exists, the result is
     * {KGGoogleAnalytics: {Google Analytics Tracking ID: X}}; with neither, an empty Dictionary
     * comes back.
     */
    public Dictionary analyticsDictionary() {
        Dictionary analyticsDict = dictionaryForKey("Analytics");

        if (analyticsDict==null||analyticsDict.map().isEmpty()) {
            analyticsDict = new Dictionary();
            String trackingID = googleAnalyticsTrackingID();
            if (trackingID!=null&&!trackingID.equals("")) {
                Log.w("WARNING", "Storing the Google Analytics tracking ID at the root level is deprecated, please " +
                                 "make the key a child of a \\\"GoogleAnalytics\\\" dictionary inside the root level " +
                                 "\\\"Analytics\\\" dictionary");
                Dictionary gaDict = new Dictionary();
                gaDict.setObject(trackingID, "Google Analytics Tracking ID");
                analyticsDict.setObject(gaDict, "KGGoogleAnalytics");
            }
        }
        
        return analyticsDict;
    }
    
    /**
     * These flags come from the "Features" dictionary and are false when absent.
     */
    public boolean promptForRating() { return castBoolean(featureForKey("Prompt For Rating")); } 
    public boolean enableTextResize() { return castBoolean(featureForKey("Enable Text Resize")); }
    public boolean enableNightMode() { return castBoolean(featureForKey("Enable Night Mode")); }
    public boolean enableSearch() { return castBoolean(featureForKey("Enable Search")); }
    public boolean enableReset() { return castBoolean(featureForKey("Enable Reset")); }
    /**
     * Unlike the flags above, an absent value means enabled; only an explicit false turns it off.
     */
    public boolean enableThumbnailToolbarButton() { 
        Object value = featureForKey("Enable Thumbnail Toolbar Button"); 
        return value==null||castBoolean(value);
     }
    public boolean enableScrapbooking() { 
        Object value = featureForKey("Enable Scrapbooking");
        return value==null||castBoolean(value);
    }
    /**
     * Starts at Auto. A number is used as an ordinal of PPMToolbarVisibility and must be an
     * Integer in range. A string is matched case-insensitively against AUTO, AUTOTOP or ALWAYS,
     * and any other string keeps Auto.
     */
    public PPMToolbarVisibility toolbarVisibility() {
        PPMToolbarVisibility visibility = PPMToolbarVisibility.Auto;
        Object value = featureForKey("Toolbar Visibility");
        if (value!=null) {
            if (Number.class.isAssignableFrom(value.getClass())) {
                visibility = PPMToolbarVisibility.values()[((Integer)value).intValue()];
            }
            else if (String.class.isAssignableFrom(value.getClass())) {
                if (((String)value).toUpperCase().equals("AUTO"))
                    visibility = PPMToolbarVisibility.Auto;
                else if (((String)value).toUpperCase().equals("AUTOTOP"))
                    visibility = PPMToolbarVisibility.AutoTop;
                else if (((String)value).toUpperCase().equals("ALWAYS"))
                    visibility = PPMToolbarVisibility.Always;
            }
        }
        return visibility;
    }
    /**
     * Read from the root of the config, not from "Features".
     */
    public boolean hidePoweredByPugpig() { return booleanForKey("Hide Powered By Pugpig"); }
    
    /**
     * Computed once: true only when the "Mode" feature equals "continuous" ignoring case, so
     * "Continuous" counts and a missing mode gives false.
     */
    public boolean continuousPublishing() {
        if (_continuousPublishing==null) {
            String mode = castString(featureForKey("Mode"));
            _continuousPublishing = (mode!=null&&mode.toLowerCase(Locale.ROOT).equals("continuous"));
        }
        return _continuousPublishing;
    }
    
    
    /**
     * HORIZONTAL selects VariablePanePartitioning and VERTICAL selects
     * VerticalVariablePanePartitioning, both case-insensitive; a missing or other category keeps
     * SinglePanePartitioning.
     */
    public Class paneManagerClassForDocument(Document doc) {
        Class cls = SinglePanePartitioning.class;
        String paneStyle = doc.categoryWithScheme("http://schema.pugpig.com/pane_model");
        
        if (paneStyle!=null) {
            paneStyle = paneStyle.toUpperCase(Locale.ROOT);
            if (paneStyle.equals("HORIZONTAL"))
                cls = VariablePanePartitioning.class;
            else if (paneStyle.equals("VERTICAL"))
                cls = VerticalVariablePanePartitioning.class;
        }
        
        return cls;
    }
    
    public Class paneManagerForDatasource(DocumentExtendedDataSource articleDataSource) {
        return paneManagerForModel(paneModelForDataSource(articleDataSource));
    }
    
    /**
     * Scrolling, or any model besides Horizontal and Vertical, maps to SinglePanePartitioning.
     */
    private Class paneManagerForModel(PPMPaneModel model) {
        Class cls = SinglePanePartitioning.class;

        if (model == PPMPaneModel.Horizontal)
            cls = VariablePanePartitioning.class;
        else if (model == PPMPaneModel.Vertical)
            cls = VerticalVariablePanePartitioning.class;
        
        return cls;
    }
    
    /**
     * Votes over every page. Vertical wins only with strictly more pages than Horizontal;
     * otherwise Horizontal wins if it has at least one page. Example: 3 horizontal, 3 vertical and
     * 4 scrolling gives Horizontal, 0 and 0 gives Scrolling, and a null source also gives
     * Scrolling.
     */
    private PPMPaneModel paneModelForDataSource(DocumentExtendedDataSource articleDataSource) {
        if (articleDataSource!=null) {
            int horizontalPages = 0;
            int verticalPages = 0;
            for (int i=0; i<articleDataSource.numberOfPages(); i++) {
                PPMPaneModel model = paneModelForPage(i, articleDataSource);
                if (model == PPMPaneModel.Horizontal)
                    horizontalPages++;
                else if (model == PPMPaneModel.Vertical)
                    verticalPages++;
            }
            
            if (verticalPages>horizontalPages)
                return PPMPaneModel.Vertical;
            else if (horizontalPages>0)
                return PPMPaneModel.Horizontal;
        }
        
        return PPMPaneModel.Scrolling;
    }
    
    /**
     * Only the first pane_model value of the page counts. An Integer is taken as a PPMPaneModel
     * ordinal, and a string is matched case-insensitively. Anything else leaves Scrolling.
     */
    private PPMPaneModel paneModelForPage(int pageNumber, DocumentExtendedDataSource articleDataSource) {
        PPMPaneModel model = PPMPaneModel.Scrolling; 
        if (articleDataSource!=null) {
            ArrayList vals = articleDataSource.propertiesForPageNumber(pageNumber, "http://schema.pugpig.com/pane_model");
            if (vals!=null&&vals.size()>0) {
                Object value = vals.get(0);
                if (value!=null) {
                    if (Number.class.isAssignableFrom(value.getClass()))
                        model = PPMPaneModel.values()[((Integer)value).intValue()];
                    else if (String.class.isAssignableFrom(value.getClass())) {
                        if (((String)value).toUpperCase(Locale.ROOT).equals("HORIZONTAL"))
                            model = PPMPaneModel.Horizontal;
                        else if (((String)value).toUpperCase(Locale.ROOT).equals("VERTICAL"))
                            model = PPMPaneModel.Vertical;
                    }
                }
            }
        }
        
        return model;
    }
    
    /**
     * Splits on " (" and keeps the first part, so "1.2.2b (3ffa140)" becomes "1.2.2b".
     */
    public static String versionString() {
        String[] components = versionName().split(" \\(");
        return components[0];
    }
    
    public static String versionName() {
        return "1.2.2b (3ffa140)";
    }
    
    
    
    // MARK: Parsing
    
    public Object objectForKey(Dictionary dict, String key) {
        return (dict==null) ? null : dict.objectForKey(key);    
    }
    
    /**
     * A non-String value throws ClassCastException instead of returning null.
     */
    private String castString(Object obj) {
        return (obj==null) ? null : (String)obj;
    }
    /**
     * Null counts as false; a non-Boolean value throws ClassCastException.
     */
    private boolean castBoolean(Object obj) {
        return (obj!=null && (Boolean)obj);
    }
    /**
     * Null becomes a fresh empty Dictionary, so chained lookups such as featureForKey do not fail
     * when a section is missing.
     */
    private Dictionary castDictionary(Object obj) {
        return (obj==null) ? new Dictionary() : (Dictionary)obj;
    }
    public String stringForKey(String key) {
        return castString(objectForKey(_configDict, key));
    }
    boolean booleanForKey(String key) {
        return castBoolean(objectForKey(_configDict, key));
    }
    private Dictionary dictionaryForKey(String key) {
        return castDictionary(objectForKey(_configDict, key));
    }
    /**
     * Reads objKey from the sub-dictionary under key, treating an empty string like an absent one.
     */
    private String stringFromDictioneryForKey(String key, String objKey) {
        Dictionary authDict = this.dictionaryForKey(key);
        String object = (String)authDict.objectForKey(objKey);
        if (object!=null && object.length()==0)
            object = null;
        
        return object;
    }
    /**
     * A missing "Features" section yields null for every feature, because castDictionary
     * substitutes an empty Dictionary.
     */
    private Object featureForKey(String key) {
        return castDictionary(_configDict.objectForKey("Features")).objectForKey(key);
    }
    /**
     * Returns a new empty list when the key is absent; a value that is not an ArrayList throws
     * ClassCastException.
     */
    public ArrayList arrayForKey(String key) {
        Object nsArray =_configDict.objectForKey(key);
        return (nsArray==null) ? new ArrayList<Object>() : (ArrayList)nsArray;
    }
    
    /**
     * Creates the shared config if needed and reads the flag once; the "turned on" message is
     * logged only on that first read.
     */
    public static boolean showDebugLog() {
        if (_showDebugLog==null) {
            _showDebugLog = sharedConfig().booleanForKey("Show Debug Log");
            if (_showDebugLog)
                Helper.Log("Debug logging turned on");
        }
        return _showDebugLog;
    }

}
