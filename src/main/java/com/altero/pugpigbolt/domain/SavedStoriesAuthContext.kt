package com.altero.pugpigbolt.domain

/** The slice of auth a saved-stories plugin needs: the reader's current third-party token. */
interface SavedStoriesAuthContext {
    /** A third-party access token to authorise remote saved-stories requests, or null. */
    fun activeThirdPartyToken(): String?
}
