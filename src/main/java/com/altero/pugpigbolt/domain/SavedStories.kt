/*
 * Keeps the process-wide list of saved stories as a JSON array. Saves, unsaves and refreshes go
 * through a plugin, which observeAuthorisation sets to either remote or local storage. Each
 * request is launched on the main-thread scope and runs under the mutex. Its completion callback
 * waits in afterList until the last outstanding request has reloaded the list through list().
 * observeAuthorisation must run before any work, because auth is lateinit and is read by every
 * plugin call.
 */
package com.altero.pugpigbolt.domain

import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.android.AppBroadcastReceiver
import com.altero.pugpigbolt.util.IRunnableWith
import com.altero.pugpigbolt.util.JSONUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.HttpUrl
import org.json.JSONArray
import org.json.JSONObject

object SavedStories {
    data class SavedPage @JvmOverloads constructor(
        val story: Story,
        val index: Int?,
        val rewrite: IRunnableWith<JSONObject>? = null,
    )

    /**
     * SupervisorJob stops one failed launch from cancelling the others, and Main.immediate starts
     * the coroutine at once when the caller is already on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var authReceiver: AppBroadcastReceiver? = null
    private lateinit var auth: SavedStoriesAuthContext
    /**
     * Local storage is used until observeAuthorisation chooses remote or local.
     */
    internal var plugin: SavedStoriesPlugin = LocalSavedStoriesPlugin()
    internal val mutex = Mutex()
    @JvmStatic
    @Volatile
    var savedStories = JSONArray()
        private set

    /**
     * Counts requests that have been launched but not finished. With two saves in flight, the
     * first save's callback runs only after the second ends and the list has been reloaded.
     */
    internal var outstandingWork = 0
    internal val afterList = mutableListOf<() -> Unit>()

    // Runs work one at a time; once no work is outstanding, the list is reloaded and the queued callbacks run.
    private fun performWork(work: suspend () -> Exception?, then: ((Exception?) -> Unit)? = null) {
        scope.launch {
            ++outstandingWork
            // Work reports failure by returning an exception rather than throwing one, and that
            // value is what the queued callback receives.
            val error = mutex.withLock { work() }
            then?.let { afterList.add { it(error) } }
            if (--outstandingWork == 0) {
                mutex.withLock { list() }
            }
        }
    }

    internal suspend fun list() {
        try {
            replaceSavedStories(plugin.list(auth))
        } catch (e: Exception) {
            App.getLog().w("Failed to list saved stories: %s", e)
        }
        // Callbacks run even when listing failed, so every caller still gets its result. The list
        // is copied and cleared before the callbacks run, so callbacks queued later wait for the
        // next reload.
        afterList.toList().also { afterList.clear() }.forEach { it() }
    }

    @JvmStatic
    fun saveStories(pages: List<SavedPage>, showSaved: (() -> Unit)?) {
        // Pages whose story has no augmented JSON are dropped. The rewrite changes the entry
        // object only for stories not yet saved, and it does so before the clone is built from the
        // serialised JSON.
        val toSave = pages.mapNotNull { savedPage ->
            val story = savedPage.story
            val augmented = story.augmentedStoryJsonObject ?: return@mapNotNull null

            if (savedPage.rewrite != null && !StoryManager.isSaved(story)) {
                savedPage.rewrite.run(augmented.optJSONObject("entry"))
            }
            Triple(
                story,
                Story(JSONUtils.parse(augmented.toString())),
                savedPage.index ?: story.indexInTimeline
            )
        }

        performWork({
            var error: Exception? = null
            for ((story, clone, index) in toSave) {
                // This checks the list as it stands when the work runs, so stories that are
                // already saved make no plugin call.
                if (StoryManager.isSaved(clone)) continue
                try {
                    plugin.save(clone, auth)
                    App.getAnalytics().trackSave(story, index)
                } catch (e: Exception) {
                    App.getLog().w("Failed to save story: %s", e)
                    // Only the first failure is kept for the toast, while the loop carries on with
                    // the remaining stories.
                    if (error == null)
                        error = e
                }
            }
            error
        }, { error ->
            if (error != null) {
                showFailureToast(error, true)
            } else if (pages.isNotEmpty() && pages.all { StoryManager.isSaved(it.story) }) {
                StoryManager.showSavedToast("content_save", showSaved)
            }
        })
    }

    @JvmStatic
    fun unsaveStories(pages: List<SavedPage>) {
        performWork({
            var error : Exception? = null
            for (savedPage in pages) {
                // Stories missing from the current list are skipped. Otherwise, their position in
                // the saved list is the fallback index for analytics.
                val index = StoryManager.getSavedStoryIndex(savedStories, savedPage.story)
                if (index < 0) continue
                try {
                    plugin.delete(savedPage.story, auth)
                    App.getAnalytics().trackUnsave(
                        savedPage.story,
                        savedPage.index ?: index
                    )
                } catch (e: Exception) {
                    App.getLog().w("Failed to unsave story: %s", e)
                    if (error == null)
                        error = e
                }
            }
            error
        }, { error ->
            if (error != null) {
                showFailureToast(error, false)
            } else if (pages.isNotEmpty() && pages.none { StoryManager.isSaved(it.story) }) {
                StoryManager.showSavedToast("content_unsave", null)
            }
        })
    }

    @JvmStatic
    fun refreshSavedStories() {
        this.performWork({ null })
    }

    private fun showFailureToast(failure: Exception, saving: Boolean) {
        // Only the remote plugin's exception carries a status or offline flag; any other exception
        // falls through to the generic toast.
        val failedPlugin = failure as? RemoteSavedStoriesPlugin.BookmarksException
        val status = failedPlugin?.status
        when {
            // This is checked before the wider range, so 401 shows the sign-in toast while 503
            // shows the HTTP error toast with "503".
            status == 401 || status == 402 -> {
                StoryManager.showSavedToast(if (saving) "content_save_signin_required" else "content_unsave_signin_required", null)
            }
            status != null && status in 400..599 -> {
                StoryManager.showSavedToast("saved_stories_http_error", null, status.toString())
            }
            failedPlugin?.offline == true -> {
                StoryManager.showSavedToast("saved_stories_offline", null)
            }
            else -> {
                StoryManager.showSavedToast("saved_stories_failed", null)
            }
        }
    }

    @JvmStatic
    fun observeAuthorisation(auth: SavedStoriesAuthContext, bookmarksUrl: HttpUrl?) {
        plugin = if (bookmarksUrl != null) {
            RemoteSavedStoriesPlugin(bookmarksUrl, App.INSTANCE.getTextStore("timelines/RemoteSavedStories.json"))
        } else {
            LocalSavedStoriesPlugin()
        }
        this.auth = auth

        // The cached list seeds the array only when nothing is loaded yet, so a repeat call cannot
        // overwrite a fresher list.
        if (savedStories.length() == 0) {
            plugin.lastKnown()?.let {
                savedStories = it
            }
        }
        refreshSavedStories()
        // The receiver compares each incoming token with this captured value and then updates it.
        var active = auth.activeThirdPartyToken()
        // Unregistering first keeps repeated calls from stacking receivers.
        authReceiver?.unregister()
        authReceiver = AppBroadcastReceiver.register(
            App.getContext(),
            AppBroadcastReceiver.Action.AuthorisationUpdated,
        ) {
            scope.launch(Dispatchers.Main) {
                val incoming = auth.activeThirdPartyToken()
                if (incoming == active) return@launch
                val wasSignedOut = active.isNullOrEmpty()
                val willBeSignedOut = incoming.isNullOrEmpty()
                active = incoming
                // Signing in or out drops the stored stories; a token change otherwise just reloads them.
                if (wasSignedOut != willBeSignedOut) {
                    performWork({
                        plugin.forget()
                        replaceSavedStories(JSONArray())
                        null
                    })
                } else {
                    refreshSavedStories()
                }
            }
        }
    }

    fun replaceSavedStories(stories: JSONArray) {
        // The lists are compared by ordered feedId and id pairs, so a reorder broadcasts but a
        // change to other fields does not. No broadcast is sent before the app is ready.
        val wasEqual = storyRefs(stories) == storyRefs(savedStories)
        savedStories = stories
        if (!wasEqual && App.isReady()) {
            AppBroadcastReceiver.sendBroadcast(
                App.getBroadcastManager(),
                AppBroadcastReceiver.Action.SavedTimelineUpdated,
                null
            )
        }
    }

    private fun storyRefs(stories: JSONArray): List<Pair<String, String>> {
        // Entries that are not objects are skipped.
        return (0 until stories.length()).mapNotNull { stories.optJSONObject(it) }.map {
            val story = Story(it)
            story.feedId to story.id
        }
    }
}
