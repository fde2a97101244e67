/*
 * Publishes the list of feed references for one screen as LiveData, picking its source once in
 * init. A non-null dynamicString takes priority, then a fixed taxonomy array, and otherwise the
 * app's catalog feed state, which is observed forever until onCleared detaches it. The other
 * methods read that published result: one builds analytics screen paths, and one looks up a single
 * reference by identifier. Factory only forwards its constructor arguments.
 */
package com.altero.pugpigbolt.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.domain.FeedFailure
import com.altero.pugpigbolt.domain.FeedReference
import com.altero.pugpigbolt.domain.FeedResult
import com.altero.pugpigbolt.domain.FeedSuccess

class FeedResultViewModel(
    val group: String?,
    val feedId: String?,
    val taxonomies: Array<String>?,
    val dynamicString: String?,
    private val analyticsScreenGroup: String,
    val analyticsTabGroup: String,
    val analyticsFilterGroup: String,
    val retainCarouselState: Boolean
) : ViewModel(), Observer<FeedResult> {
    /**
     * Only this class writes the result; callers see the read-only feedResult.
     */
    private val _feedResult = MutableLiveData<FeedResult>()

    val feedResult: LiveData<FeedResult> = _feedResult

    init {
        if (dynamicString != null) {
            // Feeds built from the dynamic string against the timelines URL
            val references = FeedReference.feedFromString(App.getConfig().timeLinesURL, dynamicString)
            // An empty reference list is published as a NO_FEEDS failure, never as an empty
            // success.
            _feedResult.value = if (references.isNotEmpty()) FeedSuccess(references) else FeedFailure(FeedFailure.Type.NO_FEEDS)
        } else if (taxonomies != null) {
            // We don't register for updates to the CatalogFeed, we just use the taxonomies we're given;
            // updateTaxonomies() refreshes the data.
            val references = FeedReference.feedsFromTaxonomies(taxonomies)
            _feedResult.value = if (references.isNotEmpty()) FeedSuccess(references) else FeedFailure(FeedFailure.Type.NO_FEEDS)
        } else {
            // Wait for updates from the catalog
            App.getCatalogFeed().state.observeForever(this)
        }
    }

    /**
     * Forwards each catalog state unchanged; setValue requires the main thread, as observeForever
     * does.
     */
    override fun onChanged(value: FeedResult) {
        _feedResult.value = value
    }

    override fun onCleared() {
        // Mirrors the init branch that registered the observer, so removal happens only when it
        // was added.
        if (dynamicString == null && taxonomies == null) {
            App.getCatalogFeed().state.removeObserver(this)
        }
        super.onCleared()
    }

    fun updateTaxonomies() {
        taxonomies?.let { taxonomies ->
            val references = FeedReference.feedsFromTaxonomies(taxonomies)
            // Does nothing when no taxonomies were given; postValue lets this be called off the
            // main thread.
            _feedResult.postValue(if (references.isNotEmpty()) FeedSuccess(references) else FeedFailure(FeedFailure.Type.NO_FEEDS))
        }
    }

    /**
     * The feedId parameter shadows the property. With taxonomies set and an empty screen group,
     * "my.news" gives "/following/UNKNOWN/news", while "news" (no prefix) gives
     * "/following/UNKNOWN/UNKNOWN". Without taxonomies, an empty feedId gives
     * "/t/<screen>/UNKNOWN".
     */
    fun getAnalyticsScreenName(feedId: String?): String {
        val screen = analyticsScreenGroup.ifEmpty { "UNKNOWN" }

        if (taxonomies != null) {
            // Use the feedId with its "my." prefix stripped
            val identifier = feedId?.let { if (it.startsWith("my.")) it.substring(3) else null } ?: "UNKNOWN"
            return "/following/$screen/$identifier"
        }

        return "/t/$screen/${feedId?.takeIf { it.isNotEmpty() } ?: "UNKNOWN"}"
    }

    fun getFeedReference(feedId: String? = null): FeedReference? {
        // Yields null when no result has been published yet or when the result is a failure; on
        // success it returns the first reference for a null or empty id, otherwise the matching
        // identifier or null.
        return feedResult.value?.fold({ feeds ->
            if (feedId.isNullOrEmpty()) {
                feeds.first()
            } else {
                feeds.find { it.identifier == feedId }
            }
        }, { null })
    }


    class Factory(private val group: String?, private val feedId: String?, private val taxonomies: Array<String>?, private val dynamicString: String?, private val analyticsScreenGroup: String, private val analyticsTabGroup: String,
                  private val analyticsFilterGroup: String, private val retainCarouselState: Boolean) :
        ViewModelProvider.Factory {
        /**
         * Ignores modelClass and always builds a FeedResultViewModel, cast to the requested type.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return FeedResultViewModel(group, feedId, taxonomies, dynamicString, analyticsScreenGroup, analyticsTabGroup, analyticsFilterGroup, retainCarouselState) as T
        }
    }
}
