package com.altero.pugpig.net

import java.io.IOException
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Sends requests straight to the network, bypassing the app's download cache, for answers that
 * must be current (such as a signed-in reader's bookmarks).
 */
class EphemeralDownloader(private val client: OkHttpClient) {

    /** A finished exchange: the status code, the response headers and the whole body. */
    class Result(val code: Int, val headers: Headers, val body: ByteArray?) {
        val isSuccessful: Boolean get() = code in 200..299
    }

    /**
     * Sends [request] and reads the whole answer, whatever its status. Null when no answer came
     * (no connection, timeout, cancelled). Cancelling the coroutine cancels the call.
     */
    suspend fun asyncDownload(request: Request): Result? = suspendCancellableCoroutine { continuation ->
        val call = client.newCall(request)
        continuation.invokeOnCancellation { call.cancel() }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                if (continuation.isActive) continuation.resume(null)
            }

            override fun onResponse(call: Call, response: Response) {
                val result = try {
                    response.use { Result(it.code, it.headers, it.body.bytes()) }
                } catch (e: IOException) {
                    null
                }
                if (continuation.isActive) continuation.resume(result)
            }
        })
    }
}
