/*
 * Talks to a bookmarks endpoint over HTTP. list fetches and annotates the stories, save posts a
 * story's entry JSON, and delete sends a DELETE to the endpoint with the story id appended. Each
 * request first passes through authorised, which adds a bearer token when one exists, and then
 * through send, which forces no-cache and turns a missing response or a non-2xx status into a
 * BookmarksException. The annotated list is written to lastKnownStore, read back by lastKnown and
 * cleared by forget.
 */
package com.altero.pugpigbolt.domain

import com.altero.pugpig.net.EphemeralDownloader
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.io.TextStore
import com.altero.pugpigbolt.util.JSONUtils
import kotlin.text.Charsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Saved stories kept at a remote bookmarks endpoint. List / save / delete are authorised with the
 * reader's active third-party token, when there is one; the list response is cached to
 * [lastKnownStore] for offline reads.
 */
internal class RemoteSavedStoriesPlugin(
    private val bookmarksUrl: HttpUrl,
    private val lastKnownStore: TextStore,
) : SavedStoriesPlugin {

    private val downloader = EphemeralDownloader(App.okHttpClient)

    /** A bookmark-network failure. [offline] is set when no response came back. */
    class BookmarksException(message: String, val status: Int? = null, val offline: Boolean = false) : Exception(message)

    override suspend fun list(auth: SavedStoriesAuthContext): JSONArray {
        val request = Request.Builder().url(bookmarksUrl)
        authorised(request, auth)
        val response = send(request)
        // A response without a "stories" array is a failure, not an empty list.
        val stories = JSONUtils.parse(response).optJSONArray("stories")
            ?: throw BookmarksException("No stories from $bookmarksUrl")
        val annotated = JSONArray()
        for (index in 0 until stories.length()) {
            val story = Story.annotate(stories.optJSONObject(index), FEED_ID, bookmarksUrl.toString())
            // Entries for which Story.annotate returns null are dropped, so the result can be
            // shorter than the response array.
            if (story != null) annotated.put(story)
        }
        // Cache for offline reads.
        withContext(Dispatchers.IO) { lastKnownStore.write(annotated.toString()) }
        return annotated
    }

    override fun lastKnown(): JSONArray? {
        val cached = lastKnownStore.read()
        // An empty store and text that does not parse as an array both give null instead of
        // throwing.
        if (cached.isEmpty()) return null
        return try {
            JSONArray(cached)
        } catch (e: JSONException) {
            null
        }
    }

    override suspend fun forget() {
        withContext(Dispatchers.IO) { lastKnownStore.write("") }
    }

    override suspend fun save(story: Story, auth: SavedStoriesAuthContext) {
        // Fails when the story has no article id.
        articleId(story)
        // Only the story's "entry" object is posted, not the whole augmented story.
        val entry = story.augmentedStoryJsonObject?.optJSONObject("entry")
            ?: throw BookmarksException("Story has no entry")
        val body = entry.toString().toRequestBody("application/json".toMediaType())
        val request = Request.Builder().url(bookmarksUrl).post(body)
        authorised(request, auth)
        send(request)
    }

    override suspend fun delete(story: Story, auth: SavedStoriesAuthContext) {
        val id = articleId(story)
        // For example, with bookmarksUrl ending in /bookmarks and id 42, the request goes to
        // /bookmarks/42. addPathSegment encodes the id as one segment.
        val url = bookmarksUrl.newBuilder().addPathSegment(id).build()
        val request = Request.Builder().url(url).delete()
        authorised(request, auth)
        send(request)
    }

    private fun authorised(request: Request.Builder, auth: SavedStoriesAuthContext): Request.Builder {
        // A null or empty token sends the request without an Authorization header.
        auth.activeThirdPartyToken()?.takeIf { it.isNotEmpty() }?.let {
            request.header("Authorization", "Bearer $it")
        }
        return request
    }

    private fun articleId(story: Story): String {
        val id = story.id
        if (id.isNullOrBlank()) throw BookmarksException("Story has no id")
        return id
    }

    /** Sends [request] with no-cache and returns the response body; throws on no response or a non-2xx status. */
    private suspend fun send(request: Request.Builder): String {
        val requestWithCacheControl = request.header("Cache-Control", "no-cache").build()

        // A null from asyncDownload is reported as offline.
        val response = downloader.asyncDownload(requestWithCacheControl)
            ?: throw BookmarksException("No response", offline = true)
        // A missing body reads as "", so a 2xx without a body returns an empty string.
        val raw = response.body?.toString(Charsets.UTF_8) ?: ""
        // The message keeps at most the first 200 characters of the body, and the status is kept
        // for callers.
        if (response.code !in 200..299) throw BookmarksException("HTTP ${response.code}: ${raw.take(200)}", status = response.code)
        return raw
    }

    private companion object {
        const val FEED_ID = "bookmarks"
    }
}
