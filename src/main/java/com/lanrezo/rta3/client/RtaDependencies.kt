package com.lanrezo.rta3.client

import android.content.Context
import com.lanrezo.rta3.RtaIds
import okhttp3.OkHttpClient

/**
 * Stores the ids an endpoint issued, so a device keeps them across launches.
 */
interface RtaIdPersistence {
    fun load(): RtaIds?
    fun save(ids: RtaIds)
}

/**
 * What an [RtaClient] needs from its host: id storage and the HTTP client it posts with.
 */
class RtaDependencies(
    val persistence: RtaIdPersistence,
    val client: OkHttpClient = OkHttpClient()
)

/**
 * Keeps the ids in the shared preferences file [name].
 */
class RtaIdPersistenceImpl(context: Context, name: String) : RtaIdPersistence {
    private val prefs = context.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE)

    override fun load(): RtaIds? {
        val url = prefs.getString(KEY_URL, null) ?: return null
        val userId = prefs.getString(KEY_USER, null) ?: return null
        return RtaIds(url, userId, prefs.getString(KEY_VERIFY, "0") ?: "0", prefs.getLong(KEY_TS, 0))
    }

    override fun save(ids: RtaIds) {
        prefs.edit()
            .putString(KEY_URL, ids.url)
            .putString(KEY_USER, ids.userId)
            .putString(KEY_VERIFY, ids.verifyId)
            .putLong(KEY_TS, ids.timeStamp)
            .apply()
    }

    private companion object {
        const val KEY_URL = "url"
        const val KEY_USER = "userId"
        const val KEY_VERIFY = "verifyId"
        const val KEY_TS = "timeStamp"
    }
}
