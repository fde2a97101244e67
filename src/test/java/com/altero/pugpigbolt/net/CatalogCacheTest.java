package com.altero.pugpigbolt.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppHarness;
import com.altero.pugpigbolt.domain.CatalogFeed;
import com.altero.pugpigbolt.domain.FeedFailure;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.domain.FeedResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.experimental.LazyApplication;

import java.net.URL;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Headers;
import okhttp3.Response;
import standin.ContentServer;
import standin.ServerTestRunner;

/**
 * The download layer of the started app against the stand-in server: NewDownloader revalidates a
 * stale entry (304 keeps the stored body), and the catalog falls back to the cache when the server
 * can't give it, then to the loading-error strings. One app start (App.init runs once per JVM).
 */
@RunWith(ServerTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CatalogCacheTest {
    private static final String CATALOG = "{\"feeds\": [{\"id\": \"a\", \"url\": \"feeds/news.json\", \"title\": \"A\", \"groups\": [\"news\"]}]}";

    @Test
    public void staleEntryRevalidatedAndCatalogFallsBackToCacheThenErrorStrings() throws Exception {
        ContentServer server = AppHarness.server();
        AppHarness.application();
        App.awaitReady();

        // Served with max-age=0, so the stored entry is stale at once: the second download asks
        // with the stored ETag, the server answers 304, and the stored body is handed back.
        String url = "https://localhost/feeds/edition-1.json";
        String first = body(url);
        String second = body(url);
        ContentServer.Request last = server.requests().get(server.requests().size() - 1);
        assertEquals("/feeds/edition-1.json", last.path);
        assertTrue(last.header("If-None-Match") != null);
        assertTrue(first.contains("edition-1-cover"));
        assertEquals(first, second);

        // The catalog is fetched once, then the server goes away: the catalog comes from the cache.
        server.respond("GET", "/other-timelines.json", r -> new ContentServer.Response(200, "application/json", CATALOG));
        assertEquals("[a]", ids(load("https://localhost/other-timelines.json")));
        server.close();
        assertEquals("[a]", ids(load("https://localhost/other-timelines.json")));

        // Nothing cached and no server: the loading-error string.
        FeedResult failed = load("https://localhost/never-fetched.json");
        assertEquals(FeedFailure.Type.RESPONSE_FAILED, ((FeedFailure) failed).getType());
        assertEquals("The content could not be loaded.", ((FeedFailure) failed).getMessage());

        // A server that answers with an error status: its code in the loading-error string.
        try (ContentServer again = AppHarness.server()) {
            again.respond("GET", "/broken.json", r -> new ContentServer.Response(500, "text/plain", "no"));
            FeedFailure broken = (FeedFailure) load("https://localhost/broken.json");
            assertEquals(FeedFailure.Type.RESPONSE_UNSUCCESSFUL, broken.getType());
            assertTrue(broken.getMessage(), broken.getMessage().startsWith("The server answered 500"));
        }
    }

    private static String body(String url) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<String> body = new AtomicReference<>();
        App.getDownloader().download(url, Headers.of(), CachePolicy.HTTP_STANDARD, (Response response, Exception e) -> {
            try {
                body.set(response != null ? response.body().string() : "error " + e);
            } catch (Exception ex) {
                body.set("error " + ex);
            }
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return body.get();
    }

    private static FeedResult load(String url) throws Exception {
        CatalogFeed feed = new CatalogFeed(new URL(url), App.getDownloader());
        assertTrue(AppHarness.idleUntil(() -> feed.getSynchronousState() != null, 10000));
        return feed.getSynchronousState();
    }

    private static String ids(FeedResult result) {
        List<String> ids = result.fold(feeds -> feeds.stream().map(f -> f.identifier).toList(), failure -> List.of(failure.toString()));
        return ids.toString();
    }
}
