/*
 * Starts a MockWebServer for each test and initialises Rta3 with the server's root URL as its only
 * endpoint. It then tracks two page views. Queued responses are served in order, so the first post
 * receives the ids answer and the second receives an empty object. Rta3 passes the first answer's
 * ids to the registered listener as RtaIds and sends them in the next report's body, which the
 * test reads from the second recorded request.
 */
package com.lanrezo.rta3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanrezo.rta3.client.EventType;
import com.lanrezo.rta3.client.RtaEvent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;

/** Rta3 posts page views to each configured RTA endpoint and carries the ids the endpoint hands back. */
// A plain Application: the app's own would run App.init, whose stock config starts Rta3 first with
// its own rtaUrls (Rta3.init keeps the first instance).
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Rta3ReportTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh server with an empty
     * queue.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void start() throws Exception {
        server.start();
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void pageViewIsPostedAndIssuedIdsFollow() throws Exception {
        // u carries the user id and its timestamp, and v carries the visit id; they come back in
        // RtaIds and in the next body.
        server.enqueue(new MockResponse.Builder().body("{\"u\":{\"id\":42,\"ts\":1700000000},\"v\":{\"id\":7}}").build());
        server.enqueue(new MockResponse.Builder().body("{}").build());

        // The test polls this list while the listener may run on another thread, so a thread-safe
        // list is used.
        List<RtaIds> issued = new CopyOnWriteArrayList<>();
        // The last argument is a Kotlin function that receives messages and must return
        // Unit.INSTANCE.
        Rta3 rta3 = Rta3.Companion.init(RuntimeEnvironment.getApplication(), "Reader", "5.2", "reader-template",
                Collections.singletonList(server.url("/").toString()), msg -> Unit.INSTANCE);
        rta3.addIdsUpdatedListener(ids -> { issued.add(ids); return Unit.INSTANCE; });

        rta3.track(report("https://news.example/story/1", "Budget day"));
        // takeRequest returns null after five seconds without a request, which the next assertion
        // reports.
        RecordedRequest first = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull("no page view reached the RTA server", first);
        assertEquals("POST", first.getMethod());
        // Reports are posted to /s/3 under the configured endpoint.
        assertEquals("/s/3", first.getUrl().encodedPath());
        // The User-Agent starts with the app name and version given to init.
        assertTrue(first.getHeaders().get("User-Agent").startsWith("Reader/5.2 (Android "));
        JSONObject body = new JSONObject(first.getBody().utf8());
        assertEquals("reader-template", body.getString("app"));
        assertEquals("page_view", body.getString("type"));
        assertEquals("https://news.example/story/1", body.getString("url"));
        // The referrer is the second argument of TransportedReport in report().
        assertEquals("push", body.getString("referrer"));
        assertEquals("Budget day", body.getJSONObject("page").getString("title"));
        assertEquals("Jo Bloggs", body.getJSONObject("page").getJSONArray("authors").getString(0));

        // The ids in the first answer reach the listener and go with the next report.
        for (int i = 0; i < 50 && issued.isEmpty(); i++) Thread.sleep(100);
        // RtaIds holds the full report URL, the user and visit ids as strings even though the JSON
        // has numbers, and the timestamp as a long.
        assertEquals(new RtaIds(server.url("/s/3").toString(), "42", "7", 1700000000L), issued.get(0));
        rta3.track(report("https://news.example/story/2", "Weather"));
        JSONObject second = new JSONObject(server.takeRequest(5, TimeUnit.SECONDS).getBody().utf8());
        // The ids go out as strings under the same single-letter keys.
        assertEquals("42", second.getString("u"));
        assertEquals("7", second.getString("v"));
        assertEquals("https://news.example/story/2", second.getString("url"));
    }

    private static RtaEvent report(String url, String title) {
        // Only the title varies between reports; every other EventType argument is fixed test
        // data.
        EventType page = new EventType(title, Collections.singletonList("Jo Bloggs"), "ed-1", null, null,
                Collections.singletonList("article"), "ed-1", null, "unlocked", "Subscriber");
        return new RtaEvent.TransportedReport(url, "push", page);
    }
}
