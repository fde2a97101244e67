package com.altero.pugpigbolt.net

enum class CachePolicy {
    IGNORE_CACHE,                   // Always try and serve from the network
    HTTP_STANDARD,                  // Serve fresh cached items, revalidate stale ones
    HTTP_STANDARD_STALE_FALLBACK,   // As HTTP_STANDARD, but fall back to a cached stale item on error
    STALE_WHILE_REVALIDATE;         // Allow stale items and revalidate behind the scenes

    /**
     * Whether a cached item may be returned without going to the network; only
     * STALE_WHILE_REVALIDATE returns stale items.
     */
    fun canServe(stale: Boolean) =
            when (this) {
                IGNORE_CACHE -> false
                HTTP_STANDARD, HTTP_STANDARD_STALE_FALLBACK -> stale.not()
                STALE_WHILE_REVALIDATE -> true
            }

    /**
     * Only HTTP_STANDARD_STALE_FALLBACK may fall back to the cache after a network error.
     */
    val canServeIfError: Boolean
        get() = when (this) {
                IGNORE_CACHE -> false
                HTTP_STANDARD -> false
                HTTP_STANDARD_STALE_FALLBACK -> true
                STALE_WHILE_REVALIDATE -> false
            }

    /**
     * IGNORE_CACHE never revalidates; the others revalidate only stale items.
     */
    fun shouldRevalidate(stale: Boolean) =
            when (this) {
                IGNORE_CACHE -> false
                HTTP_STANDARD, HTTP_STANDARD_STALE_FALLBACK, STALE_WHILE_REVALIDATE -> stale
            }
}
