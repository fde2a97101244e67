/*
 * Drives the app through its web bridge and checks the audio features end to end. Each test starts
 * the ContentServer, launches the launcher activity through AppHarness and takes the
 * PugpigBridgeService object registered on the WebView; payloads sent to playAudio reach the media
 * service, whose queue the tests read through the stored AudioServiceConnection. Conditions are
 * awaited by running the main looper, task by task where an endless animation keeps it busy.
 * RealTimeAudioTrack makes the clip play at its own speed. stop destroys the service and clears
 * the stored connections so the next test can start the app again.
 */
package com.altero.pugpigaudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioTrack;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.media3.common.MediaItem;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpigaudio.domain.AudioItem;
import com.altero.pugpigaudio.service.AudioServiceConnection;
import com.altero.pugpigaudio.ui.actions.AudioActionsBottomSheet;
import com.altero.pugpigaudio.ui.fragment.AudioActionsFragment;
import com.altero.pugpigaudio.ui.fragment.AudioPlayerFragment;
import com.altero.pugpigaudio.ui.fragment.LiveAudioPlayerFragment;
import com.altero.pugpigaudio.ui.fragment.MiniAudioPlayerFragment;
import com.altero.pugpigaudio.ui.views.AudioPlayPauseButton;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.AppHarness;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.altero.pugpigbolt.ui.webview.PugpigBridgeService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ContentServer;
import standin.ServerTestRunner;

/**
 * From the start: audio payloads handed to the web bridge of the timeline play through the
 * service's ExoPlayer (stubs/server/www/audio/clip.wav, 20 s of silence), and the mini, full, live
 * and actions screens show them.
 */
@RunWith(ServerTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = AudioJobTest.RealTimeAudioTrack.class)
public class AudioJobTest {
    private ContentServer server;
    private FragmentActivity activity;
    /**
     * The object the page's script calls as pugpigBridgeService; tests call its methods directly.
     */
    private PugpigBridgeService bridge;

    @Before
    public void start() throws Exception {
        // Other runs on this machine may hold the server's port for a while.
        for (int i = 0; server == null; i++) {
            try {
                server = AppHarness.server();
            } catch (java.net.BindException e) {
                // Up to 601 attempts 500 ms apart, about five minutes, each of which may itself
                // wait inside AppHarness.server, before the BindException fails the test.
                if (i > 600) throw e;
                Thread.sleep(500);
            }
        }
        // launch follows each in-app activity that the launcher starts, so shown is the last one.
        Activity shown = AppHarness.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(AppHarness.application(), LauncherActivity.class));
        activity = (FragmentActivity) shown;
        // bridgeWebView finds the WebView that registered the interface, and its shadow returns
        // the registered object.
        bridge = (PugpigBridgeService) shadowOf(bridgeWebView(shown.getWindow().getDecorView())).getJavascriptInterface("pugpigBridgeService");
    }

    @After
    public void stop() {
        // The next test starts the app again: media3 allows one session of an id per process, and the
        // connections kept for the queue belong to this run's app.
        AppHarness.audioService.onDestroy();
        // Cleared so that connection() in the next test cannot return one of this run's
        // connections.
        Arrays.fill(AudioServiceConnection.Companion.getConnectionRef(), null);
        // Closing the server frees its port for the next test's start loop.
        server.close();
    }

    @Test
    public void bridgePayloadsReachTheQueueTheActionsSheetAndTheLivePlayer() throws Exception {
        // Each payload's action decides where the item joins the queue; the expected order is a,
        // then a b, then a b c.
        bridge.playAudio(payload("a", "playNow", ""));
        await(() -> "a".equals(currentId()));
        bridge.playAudio(payload("b", "playNext", ""));
        await(() -> ids().equals(Arrays.asList("a", "b")));
        bridge.playAudio(payload("c", "addToQueue", ""));
        await(() -> ids().equals(Arrays.asList("a", "b", "c")));
        // The player fetched the clip from the ContentServer.
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/audio/clip.wav")));
        bridge.playAudio("{\"id\":\"broken\",");
        // A condition that never holds makes idleUntil run the looper for the full 500 ms, after
        // which the malformed payload must have left the queue unchanged.
        AppHarness.idleUntil(() -> false, 500);
        assertEquals(Arrays.asList("a", "b", "c"), ids());

        // openActions shows the actions sheet for the item without touching the queue.
        bridge.playAudio(payload("d", "openActions", ""));
        await(() -> fragment(AudioActionsFragment.class) != null && fragment(AudioActionsFragment.class).getView() != null);
        assertEquals("Clip d", text(fragment(AudioActionsFragment.class).getView(), R.id.header_title));
        assertEquals(Arrays.asList("a", "b", "c"), ids());

        // "stream":true plays through the live mini player and also leaves the queue as it was.
        bridge.playAudio(payload("e", "playNow", ",\"stream\":true"));
        View live = activity.findViewById(R.id.live_mini_audio_player);
        await(() -> "Clip e".equals(text(live, R.id.title)) && live.findViewById(R.id.title).isShown());
        assertEquals(Arrays.asList("a", "b", "c"), ids());
    }

    @Test
    public void liveMiniPlayerOpensTheLivePlayerOnItsStream() throws Exception {
        bridge.playAudio(payload("e", "playNow", ",\"stream\":true"));
        ViewGroup live = activity.findViewById(R.id.live_mini_audio_player);
        await(() -> "Clip e".equals(text(live, R.id.title)) && live.findViewById(R.id.title).isShown());
        // The bar is the live player's first child; a down and an up at the same point 50 ms apart
        // make a tap.
        View bar = live.getChildAt(0);
        long now = android.os.SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));

        // The player's "LIVE" symbol pulses for ever, so the main looper is never idle: it runs task by task.
        awaitInSteps(() -> fragment(LiveAudioPlayerFragment.class) != null && fragment(LiveAudioPlayerFragment.class).getView() != null);
        View player = fragment(LiveAudioPlayerFragment.class).getView();
        AudioPlayPauseButton stop = player.findViewById(R.id.play_pause);
        // The live player must show the same item and a playing, enabled button before the stop
        // click.
        awaitInSteps(() -> "Clip e".equals(text(player, R.id.title)) && stop.isPlaying() && stop.isEnabled());
        assertEquals(View.GONE, player.findViewById(R.id.playing_nothing_message).getVisibility());
        // The empty-state message is hidden and the live label is fully opaque.
        assertEquals(1.0f, player.findViewById(R.id.live_message_container).getAlpha(), 0);

        stop.performClick();
        // Still stepwise, as the pulsing label keeps running.
        awaitInSteps(() -> !stop.isPlaying());
    }

    @Test
    public void miniPlayerShowsThePlayingItemAndTogglesThePlayer() throws Exception {
        bridge.playAudio(payload("a", "playNow", ""));
        View mini = activity.findViewById(R.id.mini_audio_player);
        AudioPlayPauseButton playPause = mini.findViewById(R.id.play_pause);
        await(() -> "Clip a".equals(text(mini, R.id.title)) && playPause.isPlaying() && playPause.isEnabled());

        playPause.performClick();
        await(() -> !playPause.isPlaying());
        long paused = connection().getCurrentPosition();
        AppHarness.idleUntil(() -> false, 1000);
        // RealTimeAudioTrack moves the position with wall time while playing, so over 1000 ms of
        // looper time a held pause drifts less than 200 ms.
        assertTrue(connection().getCurrentPosition() - paused < 200);

        playPause.performClick();
        await(playPause::isPlaying);
    }

    @Test
    public void fullPlayerListsQueueAndHistoryAndRemovesAnItem() throws Exception {
        bridge.playAudio(payload("a", "playNow", ""));
        await(() -> "a".equals(currentId()));
        bridge.playAudio(payload("b", "addToQueue", ""));
        await(() -> ids().size() == 2);
        bridge.playAudio(payload("c", "addToQueue", ""));
        await(() -> ids().size() == 3);

        bridge.openAudioPlayer();
        await(() -> fragment(AudioPlayerFragment.class) != null && fragment(AudioPlayerFragment.class).getView() != null);
        View player = fragment(AudioPlayerFragment.class).getView();
        // Skipping forward makes b current and leaves a as the played item.
        player.findViewById(R.id.skip_forward).performClick();
        RecyclerView tracks = player.findViewById(R.id.tracklist);
        await(() -> "Clip b".equals(text(player.findViewById(R.id.now_playing), R.id.title)));
        // Rows from top to bottom: the played item, the UP NEXT header, then the one queued item.
        await(() -> rowTitles(tracks).equals(Arrays.asList("Clip a", "UP NEXT", "Clip c")));

        ItemTouchHelper.Callback swipe = swipeCallback(fragment(AudioPlayerFragment.class));
        // The callback is called directly with adapter position 3, the row the test expects for
        // Clip c; the queue and the list must then both lose c.
        swipe.onSwiped(tracks.findViewHolderForAdapterPosition(3), ItemTouchHelper.START);
        await(() -> ids().equals(Arrays.asList("a", "b")) && rowTitles(tracks).equals(Arrays.asList("Clip a", "UP NEXT")));
    }

    @Test
    public void actionsSheetPlaysQueuesAndSharesItsItem() throws Exception {
        String link = ",\"link\":\"https://localhost/stories/story-1.html\"";
        bridge.playAudio(payload("a", "openActions", link));
        clickInActionsSheet(R.id.play_now);
        await(() -> "a".equals(currentId()));

        bridge.playAudio(payload("b", "openActions", link));
        clickInActionsSheet(R.id.add_to_queue);
        await(() -> ids().equals(Arrays.asList("a", "b")));

        bridge.playAudio(payload("b", "openActions", link));
        // Share starts a chooser; the intent it wraps carries the title and the link on two lines.
        clickInActionsSheet(R.id.share);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Clip b\nhttps://localhost/stories/story-1.html", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aPageOffTheSafeDomainsCannotPlayOrOpenThePlayer() throws Exception {
        // Moves the bridge's WebView to a page off the allowed domains; the playAudio and
        // openAudioPlayer calls that follow must have no effect.
        bridgeWebView(activity.getWindow().getDecorView()).loadUrl("https://example.org/ad.html");
        bridge.playAudio(payload("a", "playNow", ""));
        bridge.openAudioPlayer();
        // A full second of looper time, then neither a connection nor a full player may exist.
        AppHarness.idleUntil(() -> false, 1000);
        assertNull(connection());
        assertNull(fragment(AudioPlayerFragment.class));
    }

    @Test
    public void actionsBottomSheetKeepsItsItemWhenTheActivityIsRecreated() throws Exception {
        // The item is built straight from a payload, without the bridge.
        AudioItem item = new AudioItem(Uri.parse("https://localhost/audio/clip.wav"), new JSONObject(payload("a", "playNow", "")));
        new AudioActionsBottomSheet(new ArrayList<>(Arrays.asList(item))).show(activity.getSupportFragmentManager(), "audio");
        await(() -> fragment(AudioActionsBottomSheet.class) != null);
        Activity old = activity;
        // recreate replaces the activity; the field is read again because fragment() looks through
        // it.
        activity.recreate();
        await(() -> App.foregroundActivity() != old);
        activity = (FragmentActivity) App.foregroundActivity();
        await(() -> fragment(AudioActionsBottomSheet.class) != null && fragment(AudioActionsBottomSheet.class).getView() != null);
        View sheet = fragment(AudioActionsBottomSheet.class).getView();
        // The restored sheet still holds its item and can play it.
        assertEquals("Clip a", text(sheet, R.id.header_title));
        sheet.findViewById(R.id.play_now).performClick();
        await(() -> "a".equals(currentId()));
    }

    private void clickInActionsSheet(int button) throws Exception {
        await(() -> fragment(AudioActionsFragment.class) != null && fragment(AudioActionsFragment.class).getView() != null);
        fragment(AudioActionsFragment.class).getView().findViewById(button).performClick();
        // Waiting for the sheet to close keeps the next openActions from finding this one.
        await(() -> fragment(AudioActionsFragment.class) == null);
    }

    /**
     * more is pasted before the closing brace, so it must start with a comma: payload("a",
     * "playNow", "") gives {"id":"a","url":...,"title":"Clip a","action":"playNow"}.
     */
    private static String payload(String id, String action, String more) {
        return "{\"id\":\"" + id + "\",\"url\":\"https://localhost/audio/clip.wav\",\"title\":\"Clip " + id
                + "\",\"action\":\"" + action + "\"" + more + "}";
    }

    /** The last connection that added an item: the service's queue as reported to a controller. */
    private static AudioServiceConnection connection() {
        return AudioServiceConnection.Companion.getConnectionRef()[1];
    }

    private static String currentId() {
        // Null when no connection is stored or nothing is current.
        MediaItem item = connection() == null ? null : connection().getCurrentMediaItem();
        return item == null ? null : item.mediaId;
    }

    /**
     * Empty, not null, before any connection exists, so equality checks simply fail until then.
     */
    private static List<String> ids() {
        List<String> ids = new ArrayList<>();
        if (connection() != null) for (MediaItem item : connection().getMediaItems()) ids.add(item.mediaId);
        return ids;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Fails the test if the condition does not hold within 10 s of looper time.
        assertTrue(AppHarness.idleUntil(condition, 10_000));
    }

    private static void awaitInSteps(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of 20 single tasks and a 50 ms sleep, at least 10 s in all; single
        // tasks avoid waiting for an idle looper that never comes.
        for (int step = 0; step < 200 && !condition.getAsBoolean(); step++) {
            for (int task = 0; task < 20; task++) shadowOf(android.os.Looper.getMainLooper()).runOneTask();
            Thread.sleep(50);
        }
        // Checked once more so that running out of rounds fails the test.
        assertTrue(condition.getAsBoolean());
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        // Null when the root has no view of that id, which rowTitles uses to skip untitled rows.
        return view == null ? null : view.getText().toString();
    }

    private static List<String> rowTitles(RecyclerView list) {
        // Laid out here at a phone's size, so that every row has a view.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            String title = text(list.getChildAt(i), R.id.title);
            if (title != null) titles.add(title);
        }
        return titles;
    }

    private static ItemTouchHelper.Callback swipeCallback(Fragment player) throws Exception {
        // Reads the fragment's private queueTouchHelper and the helper's mCallback by reflection,
        // so a swipe can be fired without a touch gesture.
        java.lang.reflect.Field helper = AudioPlayerFragment.class.getDeclaredField("queueTouchHelper");
        helper.setAccessible(true);
        java.lang.reflect.Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        return (ItemTouchHelper.Callback) callback.get(helper.get(player));
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        // Looks through the current activity field, which the recreate test updates.
        return find(activity.getSupportFragmentManager(), type);
    }

    /**
     * Unlike AppHarness.find, a match needs no view yet, only to be added and not being removed;
     * callers that need the view check it themselves. Children are searched only in added
     * fragments.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.isAdded() && !f.isRemoving()) return type.cast(f);
            T child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }

    private static WebView bridgeWebView(View view) {
        // Depth-first: the first WebView carrying the pugpigBridgeService interface wins.
        if (view instanceof WebView && shadowOf((WebView) view).getJavascriptInterface("pugpigBridgeService") != null) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = bridgeWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Robolectric's AudioTrack counts every written frame as played at once; this one plays them
     * at the track's sample rate, so a clip takes its own length to play.
     */
    @Implements(AudioTrack.class)
    public static class RealTimeAudioTrack extends ShadowAudioTrack {
        @RealObject private AudioTrack track;
        /**
         * Time of the previous reading; zero means none yet.
         */
        private long lastNanos;
        /**
         * Played frames kept as a double so fractions carry over between readings.
         */
        private double frames;

        @Implementation
        @Override
        protected int getPlaybackHeadPosition() {
            long now = System.nanoTime();
            // No frames are added on the first reading or while not playing; lastNanos still moves
            // on below, so paused time is never counted later.
            if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING && lastNanos != 0) {
                // Elapsed time times the sample rate: at 44,100 Hz, 0.5 s adds 22,050 frames.
                frames += (now - lastNanos) * track.getSampleRate() / 1e9;
            }
            lastNanos = now;
            // Capped at what the base shadow reports, which counts every written frame, so
            // playback never runs ahead of the data.
            frames = Math.min(frames, super.getPlaybackHeadPosition());
            return (int) frames;
        }
    }
}
