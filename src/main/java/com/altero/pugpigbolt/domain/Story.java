/*
 * Wraps one story's JSON and gives typed, defaulted views of its fields. Construction turns
 * several input shapes into two objects: jsonStory, the entry that holds the story's own fields,
 * and jsonAugmentedStory, the wrapper that holds feed id and base URL. Almost every getter reads
 * one of these on each call. Relative URLs resolve against the wrapper's originalBaseURL, and
 * entitlement and visibility checks consult the app's auth state. Header and navigator styles are
 * parsed lazily from compact strings and then cached, and the static annotate builds the wrapper
 * shape that init reads back.
 */
package com.altero.pugpigbolt.domain;

import android.text.TextUtils;

import com.altero.pugpig.util.URLUtils;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.util.ColourUtils;
import com.altero.pugpigbolt.util.JSONObjectExtKt;
import com.altero.pugpigbolt.util.JSONUtils;

import java.net.URL;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Story {
    /**
     * Both are non-null after init. jsonAugmentedStory may be an empty object when the input had
     * no wrapper, and then feed id and base URL read as absent.
     */
    public JSONObject jsonStory, jsonAugmentedStory;
    /**
     * Null unless the root's "index" is present and not -1.
     */
    public Integer indexInTimeline;
    private NavigatorStyle navigatorStyle;
    private HeaderStyle headerStyle;
    /**
     * Read once in init, so later edits to the entry's "entitlements" are not seen by isProtected
     * or isEntitled.
     */
    private Set<String> cachedEntitlements;

    public Story(String json) {
        JSONObject root = JSONUtils.parse(json);
        init(root);
    }

    public Story(JSONObject root) {
        init(root);
    }

    /**
     * Shapes are tried in order. {"story":{"entry":...}} uses the inner object as wrapper and its
     * entry as story. {"entry":...} uses root as wrapper. {"stories":[x]} with exactly one element
     * uses x as both. Anything else is itself the story, with an empty wrapper.
     */
    private void init(JSONObject root)
    {
        jsonAugmentedStory = root.optJSONObject("story");

        if (jsonAugmentedStory != null) {
            jsonStory = jsonAugmentedStory.optJSONObject("entry");
        } else {
            jsonStory = root.optJSONObject("entry");
            // The root becomes the wrapper only when it carried an entry; otherwise a blank
            // wrapper is set so later steps never see null.
            jsonAugmentedStory = jsonStory == null ? new JSONObject() : root;
        }

        if (jsonStory == null) {
            // A "stories" array holding a single story
            JSONArray arr = root.optJSONArray("stories");
            if (arr != null && arr.length() == 1) {
                jsonStory = (JSONObject) arr.opt(0);
                // The single element doubles as its own wrapper, so its own "feedid" and
                // "originalBaseURL" are used.
                jsonAugmentedStory = jsonStory == null ? new JSONObject() : jsonStory;
            }
        }

        if (jsonStory == null) {
            // Otherwise treat the root object itself as the story
            jsonStory = root;
        }

        // -1 serves as the absent marker, so an explicit index of -1 cannot be told apart from no
        // index.
        int _indexInTimeline = root.optInt("index", -1);
        if (_indexInTimeline != -1) {
            indexInTimeline = _indexInTimeline;
        }


        cachedEntitlements = JSONUtils.toLinkedHashSet(jsonStory.optJSONArray("entitlements"));
    }

    public String getFeedId() {
        return JSONUtils.string(jsonAugmentedStory, "feedid");
    }

    private String getOriginalBaseUrl() {
        return JSONUtils.string(jsonAugmentedStory, "originalBaseURL");
    }

    public String getId() {
        return JSONUtils.string(jsonStory, "id");
    }

    public String getTitle() {
        return JSONUtils.string(jsonStory, "title");
    }

    public String getShortTitle() {
        return JSONUtils.string(jsonStory, "short_title", null);
    }

    public String getType() {
        return JSONUtils.string(jsonStory, "type");
    }

    public String getSection() {
        return JSONUtils.string(jsonStory, "section");
    }

    public String getAuthor() {
        return JSONUtils.string(jsonStory, "author");
    }

    public String getLayout() {
        return JSONUtils.string(jsonStory, "layout");
    }

    public String getLocation() {
        return JSONUtils.string(jsonStory, "location");
    }

    public String getDescription() {
        return JSONUtils.string(jsonStory, "description");
    }

    public String getSource() {
        return JSONUtils.string(jsonStory, "source");
    }

    /**
     * Relative values resolve against originalBaseURL; an empty or unresolvable value yields ""
     * rather than null.
     */
    public String getThumbnailUrl() {
        String url = JSONUtils.string(jsonStory, "thumbnailurl");
        URL thumbnailUrl = TextUtils.isEmpty(url) ? null : URLUtils.URLWithString(url, URLUtils.URLWithString(getOriginalBaseUrl()));

        return thumbnailUrl == null ? "" : thumbnailUrl.toString();
    }

    public String getAlternateThumbnailUrl() {
        String url = JSONUtils.string(jsonStory, "alt_thumbnail_url");
        URL thumbnailUrl = TextUtils.isEmpty(url) ? null : URLUtils.URLWithString(url, URLUtils.URLWithString(getOriginalBaseUrl()));
        return thumbnailUrl == null ? "" : thumbnailUrl.toString();
    }

    /**
     * An explicit "dfpadunitid" wins. Otherwise the first category whose scheme matches the
     * ad-unit schema supplies its term, and null means neither exists. Categories are parsed again
     * on every call.
     */
    public String getAdUnitId() {
        String adUnitId = JSONUtils.string(jsonStory, "dfpadunitid");
        if (!TextUtils.isEmpty(adUnitId)) return adUnitId;

        List<Category> categories = getCategories();
        for (Category category : categories) {
            if (category.scheme.equals("http://schema.pugpig.com/dfpadunitid")) {
                return category.term;
            }
        }
        return null;
    }

    public String[] getAdContentUrls() {
        JSONArray contentUrls = jsonStory.optJSONArray("dfpadcontenturls");
        if (contentUrls == null) {
            return null;
        } else {
            return JSONUtils.toStringArray(contentUrls);
        }
    }

    /**
     * A missing key gives false through optBoolean, and the result is autoboxed, so it is never
     * null here.
     */
    public Boolean isResourceIntensive() {
        return jsonStory.optBoolean("resource_intensive");
    }

    /**
     * No visibility value means the story always shows. "private" hides it when the user is not
     * entitled, "marketing" hides it once the user is authorised, and any other value shows it.
     */
    public boolean isVisibleForAuthorisationState() {
        String visibility = jsonStory.optString("visibility");

        if (TextUtils.isEmpty(visibility)) {
            return true;
        }

        if ("private".equals(visibility) && !isEntitled())
            return false;

        if ("marketing".equals(visibility) && App.getAuth().isAuthorised())
            return false;

        return true;
    }

    /**
     * A missing or non-object "taxonomy" yields an empty map. If one key's value is not an array,
     * the exception ends the loop and only the keys handled before it remain.
     */
    public Map<String, String[]> getTaxonomy() {
        Map<String, String[]> lookupItem = new HashMap<>();

        try {
            JSONObject taxonomyObject = jsonStory.getJSONObject("taxonomy");

            Iterator<String> keys = taxonomyObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONArray value = taxonomyObject.getJSONArray(key);
                List<String> values = JSONUtils.getStringArrayList(value);
                lookupItem.put(key, values.toArray(new String[0]));
            }
        } catch (JSONException e) {
            // Nothing to do
        }

        return lookupItem;
    }

    /**
     * Parsed on the first call and cached; the cache is never cleared.
     */
    public NavigatorStyle getNavigatorStyle() {
        if (navigatorStyle == null) {
            navigatorStyle = new NavigatorStyle(jsonStory.optString("navigator"));
        }
        return navigatorStyle;
    }

    public enum SpreadAffinity {
        none, auto, left, right
    }

    /**
     * Matching ignores case, so "LEFT" gives left; null or unknown values give none.
     */
    public SpreadAffinity getSpreadAffinity() {
        String affinity = JSONUtils.string(jsonStory, "spread_affinity");
        if (affinity == null) return SpreadAffinity.none;
        switch (affinity.toLowerCase(Locale.ROOT)) {
            case "auto": return SpreadAffinity.auto;
            case "left": return SpreadAffinity.left;
            case "right": return SpreadAffinity.right;
            default: return SpreadAffinity.none;
        }
    }

    /**
     * Uses the first category with the header-style scheme; with none, HeaderStyle gets null and
     * all its fields fall back to defaults. Inside the if, the local string shadows the field,
     * hence the explicit this.
     */
    public HeaderStyle getHeaderStyle() {
        if (headerStyle == null) {
            String headerStyle = null;
            for (Category category: getCategories()) {
                if (category.scheme.equals("http://schema.pugpig.com/header_style")) {
                    headerStyle = category.term;
                    break;
                }
            }
            // eg. display: text(For Parents); tintColor: #fff; backgroundColor: #0e6092;
            this.headerStyle = new HeaderStyle( headerStyle );
        }
        return headerStyle;
    }

    private List<Category> getCategories() {
        return Category.fromJSONArray(jsonStory.optJSONArray("categories"));
    }

    public Map<String, String> getCustomAnalytics() {
        return JSONObjectExtKt.toStringStringMap(jsonStory.optJSONObject("custom_analytics"));
    }

    public String getUrl() {
        return JSONUtils.string(jsonStory, "url");
    }

    /**
     * Unlike the other URL getters, a failure here is reported as a non-fatal exception before ""
     * is returned.
     */
    public String getAbsoluteUrl() {
        URL absoluteUrl = URLUtils.URLWithString(getUrl(), URLUtils.URLWithString(getOriginalBaseUrl()));

        // Report a misconfigured story instead of crashing
        if (absoluteUrl == null) {
            App.trackNonFatalException(new IllegalStateException(String.format("Story missing Url %s on base %s", getUrl(), getOriginalBaseUrl())));
            return "";
        }

        return absoluteUrl.toString();
    }

    public String getAlternateUrl() {
        String url = JSONUtils.string(jsonStory, "alt_url");
        if (TextUtils.isEmpty(url)) return "";
        URL resolved = URLUtils.URLWithString(url, URLUtils.URLWithString(getOriginalBaseUrl()));
        return resolved == null ? "" : resolved.toString();
    }

    /**
     * Returns "" for a missing value but null if resolution fails, because resolveRelativeUrl
     * returns null in that case.
     */
    public String getPdfUrl() {
        String pdfUrl = JSONUtils.string(jsonStory, "pdf_url");
        if (TextUtils.isEmpty(pdfUrl))
            return "";
        return resolveRelativeUrl(pdfUrl);
    }

    /**
     * Always returns an array, empty when the field is absent, so callers can iterate without a
     * null check.
     */
    public JSONArray pdfHotspots() {
        JSONArray hotspots = jsonStory.optJSONArray("pdf_hotspots");
        return hotspots == null ? new JSONArray() : hotspots;
    }

    /**
     * Unlike most getters here, an unresolvable URL gives null rather than "", so callers must
     * check.
     */
    public String resolveRelativeUrl(String url) {
        URL absolute = URLUtils.URLWithString(url, URLUtils.URLWithString(getOriginalBaseUrl()));
        return absolute == null ? null : absolute.toString();
    }

    public String getShareUrl() {
        return JSONUtils.string(jsonStory, "shareurl");
    }


    /**
     * These package-private calendar helpers return dates as epoch milliseconds, with 0 when a
     * date is missing or unparseable.
     */
    boolean isAllDay() {
        return jsonStory.optBoolean("allday");
    }

    long getStartDate() {
        return parseDate(JSONUtils.string(jsonStory, "startdate"));
    }

    long getEndDate() {
        return parseDate(JSONUtils.string(jsonStory, "enddate"));
    }

    public JSONObject getAugmentedStoryJsonObject() {
        return jsonAugmentedStory;
    }

    /**
     * Falls back to "default" when the story sets no meter.
     */
    public String meter() {
        return jsonStory.optString("meter", "default");
    }

    /**
     * Depends only on the story's data, not on the user's auth state; isLocked is the auth-aware
     * check.
     */
    public boolean isProtected() {
        return !cachedEntitlements.isEmpty() || jsonStory.optBoolean("paywall_locked");
    }

    public List<String> getExcludePageviewFromProviders() {
        return JSONUtils.getStringArrayList(
                jsonStory.optJSONArray("exclude_pageview_from_providers")
        );
    }

    /**
     * With auth disabled, every story is entitled. Otherwise explicit entitlements win: any one
     * the user is authorised for unlocks it, so ["a","b"] with only "b" authorised gives true.
     * With no entitlements, a paywall_locked story needs authorisation for its own feed id, and a
     * story with neither is open.
     */
    private boolean isEntitled() {
        if (App.getAuth().isEnabled()) {
            if (!cachedEntitlements.isEmpty()) {
                for (String entitlement : cachedEntitlements) {
                    if (App.getAuth().isAuthorisedForFeed(entitlement)) {
                        return true;
                    }
                }
                return false;
            } else if (jsonStory.optBoolean("paywall_locked")) {
                return App.getAuth().isAuthorisedForFeed(getFeedId());
            }
        }
        return true;
    }

    public boolean isLocked() {
        return !isEntitled();
    }

    public static class HeaderStyle
    {
        /**
         * Sentinel checked in the getters; a loaded colour equal to it defers to the theme's
         * toolbar colour.
         */
        static final int NONE = ColourUtils.NO_COLOUR;
        private final int tintColour;
        private final int backgroundColour;
        private final String display;

        /**
         * Each ;-separated rule is split on ':' and only the first two pieces are kept, so
         * "display: text(For Parents)" gives key "display" and value " text(For Parents)". Keys
         * are stored untrimmed, a value with a second colon is cut there, and rules without a
         * colon are dropped.
         */
        private HeaderStyle(String str) {
            // |-----------------------------------------|
            // | display: text(For Parents)              |
            // | tintColor: #fff;                        |
            // | backgroundColor: #0e6092;               |
            // | Caption Title                           |
            // |-----------------------------------------|

            // "{display: text(Red Velvet Winners);}"
            JSONObject jsonObject = new JSONObject();

            if (!TextUtils.isEmpty(str)) {
                String[] styleCategories = str.split(";");
                for (String category : styleCategories) {
                    String[] keyValuePair = category.split(":");
                    if (keyValuePair.length > 1) {
                        JSONUtils.put(jsonObject, keyValuePair[0], keyValuePair[1]);
                    }
                }
            }

            // For " text(For Parents)" the trim gives "text(For Parents)", and substring(5,
            // length-1) strips the five-character prefix and the closing paren to leave "For
            // Parents"; anything not wrapped in text(...) becomes null.
            String display = jsonObject.optString("display").trim();
            // Extract the body of the text(...) markup
            this.display = !TextUtils.isEmpty(display) && display.startsWith("text(") && display.endsWith(")")
                    ? display.substring(5, display.length() - 1) : null;
            this.tintColour = ColourUtils.loadColour(jsonObject, "tintcolor");
            this.backgroundColour = ColourUtils.loadColour(jsonObject, "backgroundcolor");
        }

        public String getDisplay() {
            return display;
        }

        /**
         * Resolved at call time, so a theme change is picked up while a stored colour stays fixed.
         */
        public int getTintColour() {
            return tintColour != NONE ? tintColour : App.getTheme().getContent_toolbar_tintColour();
        }

        public int getBackgroundColour() {
            return backgroundColour != NONE ? backgroundColour : App.getTheme().getContent_toolbar_backgroundColour();
        }
    }

    public static class NavigatorStyle
    {
        public final boolean skipPageNumber;

        /**
         * The string is comma-separated, and only the part of each item before '=' is compared,
         * exactly and untrimmed. "skip_page_number=1" sets the flag, but " skip_page_number" does
         * not.
         */
        private NavigatorStyle(String str) {
            boolean _skipPageNumber = false;
            if (!TextUtils.isEmpty(str)) {
                String[] navStyles = str.split(",");

                for (String navStyle: navStyles) {
                    String key = navStyle.split("=")[0];
                    if ("skip_page_number".equals(key)){
                        _skipPageNumber = true;
                    }
                }
            }
            skipPageNumber = _skipPageNumber;
        }
    }

    /**
     * Keeps array order and drops duplicates after resolution; empty entries and entries that fail
     * to resolve are skipped.
     */
    public Set<String> getPrefetchURLs() {
        Set<String> urls = new LinkedHashSet<>();
        JSONArray array = jsonStory.optJSONArray("prefetch");
        if (array != null) {
            for (int i = 0; i < array.length(); ++i) {
                String url = JSONUtils.string(array, i);
                if (!TextUtils.isEmpty(url)) {
                    URL urlWithString = URLUtils.URLWithString(url, URLUtils.URLWithString(getOriginalBaseUrl()));
                    if (urlWithString == null) continue;
                    urls.add(urlWithString.toExternalForm());
                }
            }
        }
        return urls;
    }

    public String getPartition() {
        return JSONUtils.string(jsonStory, "partition");
    }

    public Map<String, String> getCustomPaywallMeta() {
        Map<String, String> customPaywallMeta = new HashMap<>();
        JSONObject jsonCustomPaywallMeta = JSONUtils.optJSONObject(jsonStory, "custom_paywall_meta");
        Iterator<String> keys = jsonCustomPaywallMeta.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            String value = jsonCustomPaywallMeta.optString(key);
            customPaywallMeta.put(key, value);
        }

        return customPaywallMeta;
    }

    public boolean isShareable() {
        return !TextUtils.isEmpty(getShareUrl());
    }

    /**
     * Needs a title plus start and end dates that parse to positive epoch milliseconds; a missing
     * date reads as 0 and rules the story out.
     */
    public boolean isCalendarEvent() {
        return !TextUtils.isEmpty(getTitle()) && getStartDate() > 0 && getEndDate() > 0;
    }

    @Override
    public String toString() {
        // Serialises the wrapper, not the entry; for a story built from a bare root object this
        // gives "{}".
        return jsonAugmentedStory.toString();
    }

    /**
     * ISO_DATE_TIME needs a time, and ZonedDateTime needs an offset or zone. Any failure,
     * including a missing offset, logs a warning and returns 0.
     */
    private long parseDate(String isoDate) {
        if (isoDate == null || isoDate.isEmpty()) return 0;

        try {
            ZonedDateTime zoned = ZonedDateTime.parse(isoDate, DateTimeFormatter.ISO_DATE_TIME);
            return zoned.toInstant().toEpochMilli();
        } catch (Exception e) {
            App.getLog().w("Invalid date format: %s %s", e.getLocalizedMessage(), isoDate);
        }

        return 0;
    }

    /**
     * Builds the {entry, feedid, originalBaseURL, baseURL} wrapper that init accepts through its
     * "entry" branch. A non-empty feedId or baseUrl overrides the input's values; otherwise they
     * are copied from the input, with optString giving "" when absent. The input's own entry is
     * used if present, else the input itself, so annotating an already-annotated object does not
     * nest it twice.
     */
    public static JSONObject annotate(JSONObject json, String feedId, String baseUrl) {
        if (json == null) {
            return null;
        }

        JSONObject entry = json.optJSONObject("entry");
        JSONObject ann = new JSONObject();

        boolean overrideFeedId = feedId != null && !feedId.isEmpty();
        boolean overrideBase = baseUrl != null && !baseUrl.isEmpty();

        JSONUtils.put(ann, "entry", entry == null ? json : entry);
        JSONUtils.put(ann, "feedid", !overrideFeedId ? json.optString("feedid") : feedId);
        JSONUtils.put(ann, "originalBaseURL", !overrideBase ? json.optString("originalBaseURL") : baseUrl);
        JSONUtils.put(ann, "baseURL", !overrideBase ? json.optString("baseURL") : baseUrl);

        return ann;
    }

}
