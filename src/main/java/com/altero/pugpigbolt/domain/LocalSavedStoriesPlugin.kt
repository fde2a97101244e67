/*
 * Keeps the saved-stories list on the device as JSON in a text store, and loads it only on first
 * use. The loaded array is the one piece of shared state: save and delete change it in place and
 * then rewrite the whole array to the store, while list and lastKnown hand out element-by-element
 * copies.
 */
package com.altero.pugpigbolt.domain

import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.io.TextStore
import com.altero.pugpigbolt.util.JSONUtils
import org.json.JSONArray

/**
 * Saved stories kept on this device only. [list] and [lastKnown] return a copy of the in-memory
 * model, so callers never get the mutable array itself.
 */
internal class LocalSavedStoriesPlugin : SavedStoriesPlugin {
    private val savedTextStore = App.INSTANCE.getTextStore("timelines/SavedTimeline.json")

    private val savedStories: JSONArray by lazy {
        val data = savedTextStore.read()
        val array = if (data.isEmpty()) {
            JSONArray()
        } else {
            // A non-empty parsed array is used as is. Otherwise the text is read as an object and
            // its "saved" array is taken, with an empty array as the last fallback.
            JSONUtils.parseArray(data).takeIf { it.length() != 0 }
                ?: JSONUtils.parse(data).optJSONArray("saved") ?: JSONArray()
        }
        StoryManager.refreshBaseUrls(array)
    }

    override suspend fun list(auth: SavedStoriesAuthContext): JSONArray = copy()

    override fun lastKnown(): JSONArray = copy()

    override suspend fun forget() {
        // Nothing to forget: the local store is kept.
    }

    private fun copy(): JSONArray {
        val out = JSONArray()
        val length = savedStories.length()
        for (index in 0 until length) {
            out.put(savedStories.opt(index))
        }
        return out
    }

    override suspend fun save(story: Story, auth: SavedStoriesAuthContext) {
        // A story already in the list is not inserted again, and nothing is written.
        if (StoryManager.getSavedStoryIndex(savedStories, story) < 0) {
            // Index 0 puts the newest save first.
            JSONUtils.insert(savedStories, story.augmentedStoryJsonObject, 0)
            savedTextStore.write(savedStories.toString())
        }
    }

    override suspend fun delete(story: Story, auth: SavedStoriesAuthContext) {
        val index = StoryManager.getSavedStoryIndex(savedStories, story)
        if (index >= 0) {
            savedStories.remove(index)
            savedTextStore.write(savedStories.toString())
        }
    }
}
