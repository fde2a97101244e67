package com.altero.pugpigbolt.net

/**
 * What started an edition download. The name is sent to analytics as the trigger method and in
 * the `x-pugpig-download-initiator` request header.
 */
enum class DownloadMethod {
    /** The reader asked for it. */
    User,
    /** The app decided to fetch it in the background (background refresh, prefetch). */
    Heuristic,
    /** A push notification asked for it. */
    Push
}
