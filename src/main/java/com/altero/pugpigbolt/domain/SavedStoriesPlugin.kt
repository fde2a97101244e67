/*
 * Abstracts where saved stories are stored. list, save and delete take the reader's auth and
 * suspend. lastKnown reads synchronously from what was persisted locally, and forget clears that
 * persisted list.
 */
package com.altero.pugpigbolt.domain

import org.json.JSONArray

/**
 * Where the saved-stories list lives. [list] returns the same shape as [lastKnown] (augmented
 * story JSON objects). Failures throw.
 */
internal interface SavedStoriesPlugin {
    /** The annotated `stories` array from the remote response (remote), or all saves (local). */
    suspend fun list(auth: SavedStoriesAuthContext): JSONArray

    /** The last list this plugin knows about, persisted locally for offline reads. */
    fun lastKnown(): JSONArray?

    /** Clears any per-reader persisted list. */
    suspend fun forget()

    suspend fun save(story: Story, auth: SavedStoriesAuthContext)

    suspend fun delete(story: Story, auth: SavedStoriesAuthContext)
}
