/*
 * Holds the outcome of a feed load as success or failure, with chainable filters that narrow a
 * successful list and pass failures through unchanged. A filter that leaves no feeds turns the
 * result into a typed failure. fold also drops feeds bound to timeline sets the app lacks.
 */
package com.altero.pugpigbolt.domain

import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.domain.FeedFailure.Type
import org.json.JSONObject

sealed class FeedResult {

	fun <T> fold(
		onSuccess: (feeds: List<FeedReference>) -> T,
		onFailure: (failure: FeedFailure) -> T,
	): T = when (this) {
		is FeedSuccess -> {
			// The !! assumes timeline sets exist. If they are empty, nothing is filtered;
			// otherwise a feed stays when it lists no sets or shares one with the app.
			App.getTimelineSets()!!.run {
				if (isNotEmpty()) {
					onSuccess(
						this@FeedResult.feeds.fold(emptyList()) { acum, item ->
							if (item.timelineSets.isEmpty()) {
								acum.plus(item)
							} else if (item.timelineSets.any { it in this }) {
								acum.plus(item)
							} else {
								acum
							}
						}
					)
				} else {
					onSuccess(this@FeedResult.feeds)
				}
			}
		}
		is FeedFailure -> onFailure(this)
	}

	fun map(transform: (List<FeedReference>) -> List<FeedReference>): FeedResult = when (this) {
		is FeedSuccess -> copy(feeds = transform(feeds))
		is FeedFailure -> this
	}

	fun filteredByAuthorisedFeeds(): FeedResult =
		if (this is FeedFailure) this
		else map { it.filter(FeedReference::isVisibleForAuthorisationState) }.takeIf { result ->
			result.fold(
				{ it.isNotEmpty() },
				{ false }
			)
		} ?: FeedFailure(Type.NO_AUTHORISED_FEEDS)


	fun filteredById(id: String): FeedResult = map { feeds ->
		feeds.filter { it.identifier == id }
	}

	private fun filteredByGroup(group: String): FeedResult =
		if (this is FeedFailure) this
		else map { feeds ->
			feeds.filter { group in it.timelineGroups }
		}.takeIf { result ->
			result.fold(
				{ it.isNotEmpty() },
				{ false }
			)
		} ?: FeedFailure(Type.NO_FEEDS)

	fun filteredByAuthorisedFeedsForGroup(group: String): FeedResult =
		filteredByAuthorisedFeeds().filteredByGroup(group)

	fun filteredByAuthorisedOrderedFeedsForGroup(group: String?): FeedResult =
		if (!group.isNullOrEmpty()) {
			// An order of [b, a] becomes {b=0, a=1}, so unlisted feeds are dropped and the rest
			// are sorted by that index. With no stored order, it falls back to unordered
			// filtering.
			FeedReference.orderedFeedIdsFromSettings(group)?.withIndex()?.associate { it.value to it.index }?.let { ordering ->
				filteredByGroup(group).filteredByAuthorisedFeeds().map { feeds ->
					feeds
						.filter { it.identifier in ordering.keys }
						.sortedBy { ordering[it.identifier] }
				}
			} ?: filteredByAuthorisedFeedsForGroup(group)
		} else {
			FeedFailure(Type.NO_FEEDS)
		}

	fun metadata(): JSONObject = when(this) {
		is FeedSuccess -> metadata
		is FeedFailure -> JSONObject()
	}
}
