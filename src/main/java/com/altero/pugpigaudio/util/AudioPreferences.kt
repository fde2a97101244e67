package com.altero.pugpigaudio.util

import android.content.Context
import android.content.SharedPreferences

/**
 * Handles saving and retrieving user preferences/settings.
 */
class AudioPreferences(context: Context) {

    companion object {
        /**
         * This string is the preferences file name and the prefix of every key, so renaming it
         * abandons all stored values.
         */
        private const val PREFERENCES_TAG = "com.altero.pugpigaudio.util.AudioPreferences"
        private const val MINI_PLAYER_VISIBILITY_KEY = "$PREFERENCES_TAG.MINI_PLAYER_VISIBILITY_KEY"
        private const val LIVE_MINI_PLAYER_VISIBILITY_KEY = "$PREFERENCES_TAG.LIVE_MINI_PLAYER_VISIBILITY_KEY"
        private const val MINI_PLAYER_HAS_SHOWN_KEY = "$PREFERENCES_TAG.MINI_PLAYER_HAS_SHOWN_KEY"
    }

    /**
     * Until set, both visibility preferences read as true and the has-shown flag reads as false.
     */
    private val preferences: SharedPreferences =
            context.getSharedPreferences(PREFERENCES_TAG, Context.MODE_PRIVATE)

    /**
     * Checks whether the user preference is to show the non-live mini player.
     *
     * @return `true` if the user preference is to show the mini player, `false` if the user preference is set to false.
     */
    fun showMiniPlayer(): Boolean = preferences.getBoolean(MINI_PLAYER_VISIBILITY_KEY, true)

    /**
     * Changes the user preference for showing/hiding the non-live mini player.
     *
     * @param visible `true` to set the user preference to show the mini player, `false` to set it to hide the mini player.
     */
    fun setShowMiniPlayer(visible: Boolean) {
        // apply() writes to disk asynchronously, but reads through this instance see the new value
        // immediately.
        preferences.edit().putBoolean(MINI_PLAYER_VISIBILITY_KEY, visible).apply()
    }

    /**
     * Checks whether the user preference is to show the live mini player.
     *
     * @return `true` if the user preference is to show the live mini player, `false` if the user preference is set to false.
     */
    fun showLiveMiniPlayer(): Boolean = preferences.getBoolean(LIVE_MINI_PLAYER_VISIBILITY_KEY, true)

    /**
     * Changes the user preference for showing/hiding the live player.
     *
     * @param visible `true` to set the user preference to show the live mini player, `false` to set it to hide the live mini player.
     */
    fun setShowLiveMiniPlayer(visible: Boolean) {
        // The live and non-live players keep separate keys, so hiding one does not hide the other.
        preferences.edit().putBoolean(LIVE_MINI_PLAYER_VISIBILITY_KEY, visible).apply()
    }

    /**
     * Checks whether the non-live mini player has been shown before.
     *
     * @return `true` if the non-live mini player has been shown before, `false` if it hasn't.
     */
    fun hasShownMiniPlayer(): Boolean = preferences.getBoolean(MINI_PLAYER_HAS_SHOWN_KEY, false)

    /**
     * Set the non-live mini player to have been shown before. This method should be called when
     * the non-live mini player is first shown to the user.
     *
     * @param hasShownMiniPlayer `true` to set that the non-live mini player has been shown before, `false` to set that it has never been shown before.
     */
    fun setHasShownMiniPlayer(hasShownMiniPlayer: Boolean) {
        // Storing false gives the same result as the never-set default.
        preferences.edit().putBoolean(MINI_PLAYER_HAS_SHOWN_KEY, hasShownMiniPlayer).apply()
    }
}
