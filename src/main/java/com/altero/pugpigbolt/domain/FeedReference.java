package com.altero.pugpigbolt.domain;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.altero.pugpig.util.URLUtils;
import com.altero.pugpigbolt.App;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One feed of the catalog: a timeline or an edition, whose stories are fetched by StoriesFeed.
 * <p>
 * The catalog JSON is {"metadata": {...}, "feeds": [feed, ...]} and a feed is
 * {"id", "title", "url" (relative to the catalog), "cost" (free|paid|sample), "collection_type",
 * "timeline_sets": [...], "groups": [...], "product_id", "has_subscriptions", "navigator",
 * "visibility" (public|private|marketing), "entitlements": [...]}. Only "id" and "url" are required.
 */
public class FeedReference {
    private static final String ORDER_KEY_PREFIX = "com.altero.pugpigbolt.feedorder.";

    @NonNull public final String identifier;
    @NonNull public final String title;
    @NonNull public final URL url;
    @NonNull public final String cost;
    @NonNull public final String collectionType;
    @NonNull public final Set<String> timelineSets;
    @NonNull public final Set<String> timelineGroups;
    @NonNull public final Set<String> entitlements;
    @Nullable private final String productId;
    private final boolean hasSubscriptions;
    private final boolean allowNavigator;
    @NonNull private final String visibility;
    /** The feed's JSON with its resolved URL, for toBundleString */
    private final JSONObject json;

    private FeedReference(JSONObject json, URL url) {
        this.json = json;
        this.url = url;
        identifier = json.optString("id");
        title = json.optString("title");
        cost = json.optString("cost", "free");
        collectionType = json.optString("collection_type", "timeline");
        timelineSets = Collections.unmodifiableSet(strings(json.optJSONArray("timeline_sets")));
        timelineGroups = Collections.unmodifiableSet(strings(json.optJSONArray("groups")));
        entitlements = Collections.unmodifiableSet(strings(json.optJSONArray("entitlements")));
        String product = json.optString("product_id");
        productId = TextUtils.isEmpty(product) ? null : product;
        hasSubscriptions = json.optBoolean("has_subscriptions", true);
        allowNavigator = json.optBoolean("navigator", false);
        visibility = json.optString("visibility", "public");
    }

    private static Set<String> strings(@Nullable JSONArray array) {
        Set<String> result = new LinkedHashSet<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String s = array.optString(i);
                if (!TextUtils.isEmpty(s)) result.add(s);
            }
        }
        return result;
    }

    /** A feed from its JSON, with "url" resolved against base; null without an id or a URL. */
    @Nullable
    public static FeedReference fromJSON(@Nullable URL base, @Nullable JSONObject json) {
        if (json == null || TextUtils.isEmpty(json.optString("id"))) return null;
        URL url = base != null ? URLUtils.URLWithString(json.optString("url"), base) : URLUtils.URLWithString(json.optString("url"));
        if (url == null) return null;
        try {
            JSONObject copy = new JSONObject(json.toString());
            copy.put("url", url.toString());
            return new FeedReference(copy, url);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The catalog's feeds, in catalog order; malformed entries are skipped. */
    @NonNull
    public static List<FeedReference> feedsFromJSON(@Nullable URL base, @Nullable JSONObject catalog) {
        List<FeedReference> feeds = new ArrayList<>();
        JSONArray array = catalog != null ? catalog.optJSONArray("feeds") : null;
        if (array == null) return feeds;
        for (int i = 0; i < array.length(); i++) {
            FeedReference feed = fromJSON(base, array.optJSONObject(i));
            if (feed != null) feeds.add(feed);
        }
        return feeds;
    }

    /**
     * Feeds named by a dynamic timeline: a catalog-shaped object, one feed object, an array of feed
     * objects, or a plain stories-feed URL (which becomes a feed whose id is that URL).
     */
    @NonNull
    public static List<FeedReference> feedFromString(@Nullable URL base, @Nullable String dynamic) {
        List<FeedReference> feeds = new ArrayList<>();
        if (TextUtils.isEmpty(dynamic)) return feeds;
        String trimmed = dynamic.trim();
        try {
            if (trimmed.startsWith("{")) {
                JSONObject json = new JSONObject(trimmed);
                if (json.has("feeds")) return feedsFromJSON(base, json);
                FeedReference feed = fromJSON(base, json);
                if (feed != null) feeds.add(feed);
            } else if (trimmed.startsWith("[")) {
                JSONObject catalog = new JSONObject().put("feeds", new JSONArray(trimmed));
                return feedsFromJSON(base, catalog);
            } else {
                FeedReference feed = fromJSON(base, new JSONObject().put("id", trimmed).put("url", trimmed));
                if (feed != null) feeds.add(feed);
            }
        } catch (JSONException e) {
            App.getLog().w("Bad dynamic timeline: %s", e.getLocalizedMessage());
        }
        return feeds;
    }

    /**
     * Followed-topic feeds: one per taxonomy type, with id "my.&lt;type&gt;" and the search URL that
     * App.getFollowingUrl builds from what the reader follows.
     */
    @NonNull
    public static List<FeedReference> feedsFromTaxonomies(@Nullable String[] taxonomies) {
        List<FeedReference> feeds = new ArrayList<>();
        if (taxonomies == null) return feeds;
        for (String type : taxonomies) {
            if (TextUtils.isEmpty(type)) continue;
            try {
                JSONObject json = new JSONObject()
                        .put("id", "my." + type)
                        .put("title", type)
                        .put("url", App.getFollowingUrl(type));
                FeedReference feed = fromJSON(null, json);
                if (feed != null) feeds.add(feed);
            } catch (JSONException e) {
                // Not reachable with string values
            }
        }
        return feeds;
    }

    public String toBundleString() {
        return json.toString();
    }

    @Nullable
    public static FeedReference feedFromBundleString(@Nullable String string) {
        if (TextUtils.isEmpty(string)) return null;
        try {
            return fromJSON(null, new JSONObject(string));
        } catch (JSONException e) {
            return null;
        }
    }

    @Nullable
    public String getProductId() {
        return productId;
    }

    public boolean hasSubscriptions() {
        return hasSubscriptions;
    }

    public boolean allowNavigator() {
        return allowNavigator;
    }

    /** True when the feed may be opened: not private, or the reader is entitled to it. */
    public boolean isEntitled() {
        if (!App.getAuth().isEnabled()) return true;
        if (!entitlements.isEmpty()) {
            for (String entitlement : entitlements) {
                if (App.getAuth().isAuthorisedForFeed(entitlement)) return true;
            }
            return false;
        }
        return App.getAuth().isAuthorisedForFeed(identifier);
    }

    /**
     * Private feeds show only to entitled readers; marketing feeds only to readers without a
     * subscription; public feeds to everyone.
     */
    public boolean isVisibleForAuthorisationState() {
        switch (visibility) {
            case "private": return isEntitled();
            case "marketing": return !App.getAuth().isAuthorised();
            default: return true;
        }
    }

    //
    // Reader's own order of feeds in a group (edited in settings)
    //

    /** The stored order of feed ids for a group, or null when the reader has not set one. */
    @Nullable
    public static List<String> orderedFeedIdsFromSettings(@NonNull String group) {
        String stored = App.getSharedPreferences().getString(ORDER_KEY_PREFIX + group, null);
        if (stored == null) return null;
        try {
            return new ArrayList<>(strings(new JSONArray(stored)));
        } catch (JSONException e) {
            return null;
        }
    }

    public static void setOrderedFeedIdsForGroup(@NonNull String group, @Nullable List<String> feedIds) {
        if (feedIds == null) {
            App.getSharedPreferences().edit().remove(ORDER_KEY_PREFIX + group).apply();
        } else {
            App.getSharedPreferences().edit().putString(ORDER_KEY_PREFIX + group, new JSONArray(feedIds).toString()).apply();
        }
    }

    /**
     * Brings the stored orders up to date with the catalog: ids no longer in a group are dropped
     * and the group's new feeds are added at the end.
     */
    public static void refreshSettingsFeedOrder() {
        CatalogFeed catalog = App.getCatalogFeed();
        if (catalog == null || !(catalog.getSynchronousState() instanceof FeedSuccess)) return;
        List<FeedReference> feeds = ((FeedSuccess) catalog.getSynchronousState()).getFeeds();
        for (Map.Entry<String, ?> entry : App.getSharedPreferences().getAll().entrySet()) {
            if (!entry.getKey().startsWith(ORDER_KEY_PREFIX)) continue;
            String group = entry.getKey().substring(ORDER_KEY_PREFIX.length());
            List<String> order = orderedFeedIdsFromSettings(group);
            if (order == null) continue;
            List<String> inGroup = new ArrayList<>();
            for (FeedReference feed : feeds) {
                if (feed.timelineGroups.contains(group)) inGroup.add(feed.identifier);
            }
            List<String> updated = new ArrayList<>();
            for (String id : order) if (inGroup.contains(id)) updated.add(id);
            for (String id : inGroup) if (!updated.contains(id)) updated.add(id);
            if (!updated.equals(order)) setOrderedFeedIdsForGroup(group, updated);
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "FeedReference(" + identifier + ", " + url + ")";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FeedReference && ((FeedReference) o).identifier.equals(identifier) && ((FeedReference) o).url.equals(url);
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }
}
