/*
 * Turns a catalog feed into a list of Story objects and reports whether the feed body differs from
 * the previous successful fetch of the same URL. A fetch by id looks the feed up in the catalog
 * and then moves to the background executor. A fetch by FeedReference downloads the URL through
 * the app's downloader and hands the body to parse. parse records each body's hash in a static map
 * shared by all calls, and Response carries the outcome back through the completion callback.
 */
package com.altero.pugpigbolt.domain;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.net.CachePolicy;
import com.altero.pugpigbolt.net.Timeout;
import com.altero.pugpigbolt.util.IRunnableWith;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Headers;
import okhttp3.HttpUrl;

/**
 * Fetches a feed's stories. A stories feed is {"stories": [entry, ...]} (or a bare array of
 * entries); each entry becomes a Story annotated with the feed id and the feed's URL as its base.
 */
public class StoriesFeed {
    /** Body hash of the last successful fetch of each feed URL, for hasChanged */
    private static final Map<String, Integer> lastHashes = new ConcurrentHashMap<>();

    /**
     * Holds only static members, so it is never instantiated.
     */
    private StoriesFeed() {
    }

    /**
     * Immutable outcome of one fetch: the URL, the stories in feed order, an error or null, and
     * the changed flag. A failure always has an empty story list.
     */
    public static class Response {
        /** No feed: the starting state, and the answer for an unknown feed id */
        public static final Response EMPTY = new Response(null, Collections.emptyList(), null, false);

        @Nullable public final HttpUrl url;
        @Nullable public final Exception error;
        private final List<Story> articles;
        private final boolean changed;

        /**
         * unmodifiableList wraps the given list without copying it, so a caller must not change
         * that list after passing it in.
         */
        Response(@Nullable HttpUrl url, @NonNull List<Story> articles, @Nullable Exception error, boolean changed) {
            this.url = url;
            this.articles = Collections.unmodifiableList(articles);
            this.error = error;
            this.changed = changed;
        }

        /**
         * A failure never reports changed, so a failed fetch is never taken as new content.
         */
        static Response failure(@Nullable HttpUrl url, @NonNull Exception error) {
            return new Response(url, Collections.emptyList(), error, false);
        }

        /** The reader's saved stories as a feed. */
        public static Response saved() {
            JSONArray saved = StoryManager.getMarkedUpSavedStories();
            List<Story> stories = new ArrayList<>();
            for (int i = 0; i < saved.length(); i++) {
                JSONObject json = saved.optJSONObject(i);
                if (json != null) stories.add(new Story(json));
            }
            // Saved stories have no URL and no stored hash, so this response always reports
            // changed.
            return new Response(null, stories, null, true);
        }

        public boolean isSuccessful() {
            // EMPTY is matched by identity, so a response such as saved(), with no URL and no
            // error, still counts as successful.
            return this != EMPTY && error == null;
        }

        @NonNull
        public List<Story> getArticles() {
            return articles;
        }

        @Nullable
        public Story getFirstArticle() {
            return articles.isEmpty() ? null : articles.get(0);
        }

        @NonNull
        public Iterator<Story> getStoryList() {
            return articles.iterator();
        }

        /** False when the feed's content is the same as at its previous fetch. */
        public boolean hasChanged() {
            return changed;
        }
    }

    /** Looks the feed up in the catalog, then fetches it; EMPTY for an unknown id. */
    public static void fetch(@NonNull String feedId, @NonNull IRunnableWith<Response> completion) {
        App.getCatalogFeed().getFeedByFeedId(feedId, feed -> {
            // For an unknown id, the callback completes at once with EMPTY on whatever thread the
            // catalog callback uses.
            if (feed == null) {
                completion.run(Response.EMPTY);
            } else {
                // A fetch by id never times out, because it passes Timeout.distantFuture.
                App.INSTANCE.backgroundExecutor.execute(() -> fetch(feed, Timeout.distantFuture, completion));
            }
        });
    }

    public static void fetch(@Nullable FeedReference feed, @NonNull Timeout timeout, @NonNull IRunnableWith<Response> completion) {
        if (feed == null) {
            completion.run(Response.EMPTY);
            return;
        }
        // HttpUrl.parse returns null for a URL that is not http or https, such as a file URL. That
        // case fails with a null URL and makes no download.
        HttpUrl url = HttpUrl.parse(feed.url.toString());
        if (url == null) {
            completion.run(Response.failure(null, new IllegalArgumentException("Bad feed URL " + feed.url)));
            return;
        }
        // Each path below calls completion exactly once. HTTP_STANDARD lets the downloader answer
        // from its cache under normal HTTP rules.
        App.getDownloader().download(url.toString(), Headers.of(), CachePolicy.HTTP_STANDARD, timeout, (response, exception) -> {
            if (response == null) {
                // With no response, the downloader's exception is used when there is one;
                // otherwise a generic IOException naming the URL.
                completion.run(Response.failure(url, exception != null ? exception : new IOException("No response for " + url)));
                return;
            }
            try {
                if (!response.isSuccessful()) {
                    completion.run(Response.failure(url, new IOException("HTTP " + response.code() + " for " + url)));
                    return;
                }
                // The whole body is read into memory. The finally block closes the response on
                // every path, including the HTTP error path.
                String body = response.body().string();
                completion.run(parse(feed, url, body));
            } catch (IOException | JSONException e) {
                completion.run(Response.failure(url, e));
            } finally {
                response.close();
            }
        });
    }

    /**
     * Takes either a bare array of entries or an object with a "stories" array. For example, "{}"
     * gives a null array and throws, and fetch turns that into a failure.
     */
    static Response parse(FeedReference feed, HttpUrl url, String body) throws JSONException {
        String trimmed = body.trim();
        JSONArray entries = trimmed.startsWith("[") ? new JSONArray(trimmed) : new JSONObject(trimmed).optJSONArray("stories");
        if (entries == null) throw new JSONException("No stories in " + url);
        List<Story> stories = new ArrayList<>();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            if (entry != null) {
                // Each entry is annotated with the feed id and the feed URL, so Story can resolve
                // relative links against the feed.
                stories.add(new Story(Story.annotate(entry, feed.identifier, url.toString())));
            }
        }
        // The hash is stored only after parsing succeeds. A first fetch finds no previous hash and
        // reports changed. A second fetch with the identical body stores the same hash and reports
        // unchanged.
        Integer previous = lastHashes.put(url.toString(), body.hashCode());
        return new Response(url, stories, null, previous == null || previous != body.hashCode());
    }
}
