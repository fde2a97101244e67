/*
 * Tracks which stories the user has read and fronts saved-story operations. Read state is a lazily
 * loaded, process-wide set of (feed id, story id) pairs mirrored to the "read.json" text store.
 * Every public read-state method loads the set on first use, and each new mark rewrites the whole
 * file and broadcasts StoryMarkedRead. Saving and unsaving are delegated to SavedStories, while
 * lookups here scan its JSON array and rebuild Story objects to compare ids.
 */
package com.altero.pugpigbolt.domain;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.io.TextStore;
import com.altero.pugpigbolt.ui.toast.ToastAction;
import com.altero.pugpigbolt.util.JSONUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoryManager {

    private final static TextStore readTextStore = App.INSTANCE.getTextStore("read.json");

    private static final String SAVED_FEED_ID = "com.altero.bolt.savedItems";
    /**
     * Null until initRead runs. After that it holds every pair loaded or marked in this process,
     * and the store is only written, never read again.
     */
    private static Set<Pair<String, String>> read = null;


    public static String getSavedFeedId() {
        return SAVED_FEED_ID;
    }

    /**
     * Adding a pair already present leaves the set unchanged, but the file is still rewritten and
     * the broadcast still sent.
     */
    public static void setStoryRead(Story story) {
        if (read == null) {
            initRead();
        }

        // Pair equality uses both values, so the same story id under two feeds counts as two
        // separate reads.
        read.add(new Pair<>(story.getFeedId(), story.getId()));

        readTextStore.write(getReadArrayString());

        Context context = App.getContext();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        AppBroadcastReceiver.sendBroadcast(localBroadcastManager, AppBroadcastReceiver.Action.StoryMarkedRead, null);
    }

    public static boolean hasReadStory(Story story) {
        if (read == null) {
            initRead();
        }

        Pair<String, String> item = new Pair<>(story.getFeedId(), story.getId());
        return read.contains(item);
    }

    /**
     * Serialises as an array of two-element arrays, such as [["f1","s9"]]; because a HashSet is
     * used, element order is not stable between runs.
     */
    public static String getReadArrayString() {
        if (read == null) {
            initRead();
        }

        JSONArray readArray = new JSONArray();
        for (Pair<String, String> readPair: read) {
            JSONArray item = new JSONArray();
            item.put(readPair.first);
            item.put(readPair.second);
            readArray.put(item);
        }

        return readArray.toString();
    }

    /**
     * Entries whose length is not two are skipped, so a malformed item is dropped and vanishes
     * from the file on the next write.
     */
    private static void initRead() {
        read = new HashSet<>();

        JSONArray readArray;
        String readContent = readTextStore.read();
        if (!TextUtils.isEmpty(readContent)) {
            readArray = JSONUtils.parseArray(readContent);
        } else {
            readArray = new JSONArray();
        }

        for (int i = 0; i < readArray.length(); i++) {
            JSONArray item = JSONUtils.getJSONArray(readArray, i);
            if (item.length() == 2) {
                read.add(new Pair<>(JSONUtils.string(item, 0), JSONUtils.string(item, 1)));
            }
        }
    }

    /**
     * Single-story wrapper that passes the go-to-saved toast action; removal passes no action.
     */
    public static void addToSaved(Story story, Integer position) {
        saveStories(Collections.singletonList(new SavedStories.SavedPage(story, position)),
                ToastAction.GOTOSAVED.getAction());
    }

    public static void saveStories(List<SavedStories.SavedPage> stories, Function0<Unit> onToastAction) {
        SavedStories.saveStories(stories, onToastAction);
    }

    public static void removeFromSaved(Story story, Integer position) {
        unsaveStories(Collections.singletonList(new SavedStories.SavedPage(story, position)));
    }

    public static void unsaveStories(List<SavedStories.SavedPage> stories) {
        SavedStories.unsaveStories(stories);
    }

    /**
     * Runs on the main thread. An action callback takes priority over formatParameters, which are
     * used only when no callback is given.
     */
    static void showSavedToast(String formatString, Function0<Unit> onActionClick, String... formatParameters) {
        App.runOnMainThread(() -> {
            if (onActionClick != null) {
                App.INSTANCE.toastManager.showToast(formatString, onActionClick);
            } else if (formatParameters.length > 0) {
                App.INSTANCE.toastManager.showToast(formatString, formatParameters);
            } else {
                App.INSTANCE.toastManager.showToast(formatString);
            }
        });
    }

    /**
     * Matches on story id alone and ignores feed id; a null story or an empty id never counts as
     * saved.
     */
    public static boolean isSaved(Story story) {
        JSONArray saved = getSavedStories();
        int index = getSavedStoryIndex(saved, story);
        return index >= 0;
    }

    private static JSONArray getSavedStories() {
        return SavedStories.getSavedStories();
    }

    /**
     * Each bookmark is wrapped again by Story.annotate with no overrides, so it keeps its stored
     * feed id and base URLs.
     */
    public static JSONArray getMarkedUpSavedStories() {
        JSONArray myBookmarks = getSavedStories();
        JSONArray marked = new JSONArray();

        for (int i = 0; i < myBookmarks.length(); ++i) {
            JSONObject bookmark = (JSONObject)myBookmarks.opt(i);
            marked.put(Story.annotate(bookmark, null, null));
        }

        return marked;
    }

    /**
     * Produces [feedId, id] pairs; each element is read with optString, so an object entry is
     * parsed again from its string form.
     */
    public static JSONArray getSavedStoriesForTimelineBridge() {
        JSONArray myBookmarks = StoryManager.getSavedStories();
        JSONArray bridgeInfo = new JSONArray();
        for (int i = 0; i < myBookmarks.length(); ++i) {
            Story savedStory = new Story(myBookmarks.optString(i));

            JSONArray pair = new JSONArray();
            pair.put(savedStory.getFeedId());
            pair.put(savedStory.getId());
            bridgeInfo.put(pair);
        }
        return bridgeInfo;
    }

    /**
     * Returns the first position whose entry has the same id, or -1; entries that are not objects
     * are skipped.
     */
    static int getSavedStoryIndex(JSONArray saved, Story story) {
        if (story == null) {
            return -1;
        }

        String storyId = story.getId();
        if (TextUtils.isEmpty(storyId)) {
            return -1;
        }

        for (int i = 0; i < saved.length(); ++i) {
            JSONObject json = saved.optJSONObject(i);
            if (json != null) {
                Story existing = new Story(json);
                if (storyId.equals(existing.getId())) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Returns the same array it was given, unchanged.
     */
    static JSONArray refreshBaseUrls(JSONArray savedArray) {
        return savedArray;
    }
}
