package com.altero.pugpigbolt.net

import com.altero.pugpigbolt.util.writeAtomically
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.channels.Channels
import java.nio.channels.FileChannel
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.MessageDigest
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.asResponseBody
import okhttp3.internal.http.StatusLine
import okio.buffer
import okio.source
import org.json.JSONArray
import org.json.JSONObject

/**
 * The downloader's disk cache: one entry per URL, each a body file named by the SHA-256 of the URL
 * (see [cacheFileFor]) and a ".meta" JSON file with the status line, headers and request/response
 * times. Entries are written whole to temporary files and moved into place, so a reader sees the
 * old entry or the new one. Hit, miss, store, revalidation and eviction counts are kept in
 * [metricsFile]. A null [directory] (no cache storage available) caches nothing.
 */
class Cache(val directory: File?, val metricsFile: File?) {

    private val lock = Any()
    private val writing = mutableSetOf<String>()
    private val metrics = loadMetrics()
    private var metricsDirty = false
    private var lastMetricsWrite = 0L

    init {
        directory?.mkdirs()
    }

    /** The body file for [url]; it may not exist. Null when there is no cache directory. */
    fun cacheFileFor(url: HttpUrl?): File? {
        if (directory == null || url == null) return null
        return File(directory, key(url))
    }

    private fun metaFileFor(url: HttpUrl): File? = directory?.let { File(it, key(url) + META_SUFFIX) }

    /** Whether a complete entry of a successful answer is stored for [url], fresh or stale. */
    fun isInCache(url: HttpUrl): Boolean {
        val body = cacheFileFor(url) ?: return false
        val meta = metaFileFor(url) ?: return false
        return body.exists() && meta.exists() && runCatching { JSONObject(meta.readText()).getInt("code") < 400 }.getOrDefault(false)
    }

    /**
     * The stored response for a GET [request] with its body open, and the channel of the body
     * file (the response reads through it; closing the response closes it). Null on a miss.
     */
    fun fetch(request: Request): Pair<Response, FileChannel>? {
        if (request.method != "GET") return null
        val bodyFile = cacheFileFor(request.url) ?: return null
        val metaFile = metaFileFor(request.url) ?: return null
        val entry = try {
            synchronized(lock) {
                if (!bodyFile.exists() || !metaFile.exists()) null
                else Entry.fromJson(JSONObject(metaFile.readText())) to FileInputStream(bodyFile).channel
            }
        } catch (e: Exception) {
            null
        }
        if (entry == null) {
            count("misses")
            return null
        }
        val (meta, channel) = entry
        bodyFile.setLastModified(System.currentTimeMillis())
        count("hits")
        return responseFor(meta, request, channel) to channel
    }

    /**
     * Stores a network [response] to a GET [request] when HTTP allows it to be cached: its body is
     * read to the end into the cache and the response handed back reads from the stored copy (the
     * network response is closed). Other responses are handed back unchanged.
     */
    fun store(response: Response, request: Request): Result<Response> {
        if (directory == null || !isCacheable(response, request)) {
            return Result.success(response)
        }
        return try {
            val meta = Entry(
                url = request.url.toString(),
                protocol = response.protocol.toString(),
                code = response.code,
                message = response.message,
                headers = storedHeaders(response.headers),
                sentAt = response.sentRequestAtMillis,
                receivedAt = response.receivedResponseAtMillis,
            )
            response.body.byteStream().use { body -> write(request.url, meta, body) }
            response.close()
            count("stores")
            Result.success(reopen(request))
        } catch (e: IOException) {
            response.close()
            Result.failure(e)
        }
    }

    /**
     * Refreshes the entry for [request] after a 304 ([networkResponse]): the stored status line
     * and [body] are kept, the stored [headers] are updated with the 304's (RFC 9111 section
     * 4.3.4), and the request/response times become the 304's so that freshness restarts. The
     * 304 is closed and a response reading from the refreshed entry is handed back.
     */
    fun update(statusLine: StatusLine, headers: Headers, body: InputStream, networkResponse: Response, request: Request): Result<Response> {
        if (directory == null) {
            networkResponse.close()
            return Result.failure(IOException("No cache directory"))
        }
        return try {
            val meta = Entry(
                url = request.url.toString(),
                protocol = statusLine.protocol.toString(),
                code = statusLine.code,
                message = statusLine.message,
                headers = storedHeaders(combine(headers, networkResponse.headers)),
                sentAt = networkResponse.sentRequestAtMillis,
                receivedAt = networkResponse.receivedResponseAtMillis,
            )
            write(request.url, meta, body)
            networkResponse.close()
            count("notModified")
            Result.success(reopen(request))
        } catch (e: IOException) {
            networkResponse.close()
            Result.failure(e)
        }
    }

    /**
     * Deletes the least recently used entries until the bodies take at most [maxBytes], keeping
     * those of [keep]. A limit of 0 empties the cache except for [keep].
     */
    fun reduceCacheSizeByRemovingOldestItems(maxBytes: Long, keep: Set<HttpUrl>) {
        val dir = directory ?: return
        val keepKeys = keep.map { key(it) }.toSet()
        synchronized(lock) {
            val bodies = (dir.listFiles() ?: return)
                .filter { it.isFile && !it.name.endsWith(META_SUFFIX) && !it.name.startsWith(".") }
            var total = bodies.sumOf { it.length() }
            var evicted = 0L
            for (file in bodies.sortedBy { it.lastModified() }) {
                if (total <= maxBytes) break
                if (file.name in keepKeys) continue
                total -= file.length()
                file.delete()
                File(dir, file.name + META_SUFFIX).delete()
                evicted++
            }
            // Stray metadata whose body is gone, and temporary files left by a crash.
            dir.listFiles()?.forEach {
                if ((it.name.endsWith(META_SUFFIX) && !File(dir, it.name.removeSuffix(META_SUFFIX)).exists()) || (it.name.startsWith(".") && it.name !in writing)) {
                    it.delete()
                }
            }
            if (evicted > 0) count("evictions", evicted)
        }
        flushMetrics(force = true)
    }

    /** Total size of the stored bodies in bytes. */
    fun size(): Long = directory?.listFiles()?.filter { !it.name.endsWith(META_SUFFIX) }?.sumOf { it.length() } ?: 0L

    /** A copy of the counters: hits, misses, stores, notModified, evictions. */
    fun metrics(): Map<String, Long> = synchronized(metrics) { metrics.toMap() }

    // -- internals ------------------------------------------------------------------------------

    private fun write(url: HttpUrl, meta: Entry, body: InputStream) {
        val dir = directory ?: throw IOException("No cache directory")
        dir.mkdirs()
        val key = key(url)
        val tempBody = synchronized(lock) {
            File.createTempFile(".$key", ".body", dir).also { writing.add(it.name) }
        }
        try {
            FileOutputStream(tempBody).use { out -> body.copyTo(out) }
            synchronized(lock) {
                Files.move(tempBody.toPath(), File(dir, key).toPath(), StandardCopyOption.REPLACE_EXISTING)
                File(dir, key + META_SUFFIX).writeAtomically(meta.toJson().toString().encodeToByteArray())
            }
        } finally {
            tempBody.delete()
            synchronized(lock) { writing.remove(tempBody.name) }
        }
    }

    private fun reopen(request: Request): Response {
        val bodyFile = cacheFileFor(request.url)!!
        val metaFile = metaFileFor(request.url)!!
        val (meta, channel) = synchronized(lock) {
            Entry.fromJson(JSONObject(metaFile.readText())) to FileInputStream(bodyFile).channel
        }
        return responseFor(meta, request, channel)
    }

    private fun responseFor(meta: Entry, request: Request, channel: FileChannel): Response {
        val length = channel.size()
        val headers = meta.headers.newBuilder().set("Content-Length", length.toString()).build()
        val body = Channels.newInputStream(channel).source().buffer()
            .asResponseBody(headers["Content-Type"]?.toMediaTypeOrNull(), length)
        return Response.Builder()
            .request(request)
            .protocol(runCatching { Protocol.get(meta.protocol) }.getOrDefault(Protocol.HTTP_1_1))
            .code(meta.code)
            .message(meta.message)
            .headers(headers)
            .body(body)
            .sentRequestAtMillis(meta.sentAt)
            .receivedResponseAtMillis(meta.receivedAt)
            .build()
    }

    private fun isCacheable(response: Response, request: Request): Boolean {
        if (request.method != "GET") return false
        if (response.cacheControl.noStore || request.cacheControl.noStore) return false
        return when (response.code) {
            200, 203, 204, 300, 301, 308, 404, 405, 410, 414, 501 -> true
            302, 307 -> response.header("Expires") != null || response.cacheControl.maxAgeSeconds != -1 ||
                response.cacheControl.isPublic || response.cacheControl.isPrivate
            else -> false
        }
    }

    private fun count(name: String, by: Long = 1) {
        synchronized(metrics) {
            metrics[name] = (metrics[name] ?: 0L) + by
            metricsDirty = true
        }
        flushMetrics(force = false)
    }

    // Written at most every 10 seconds, so counting costs no disk write per request.
    private fun flushMetrics(force: Boolean) {
        val file = metricsFile ?: return
        val json = synchronized(metrics) {
            val now = System.currentTimeMillis()
            if (!metricsDirty || (!force && now - lastMetricsWrite < METRICS_INTERVAL_MS)) return
            metricsDirty = false
            lastMetricsWrite = now
            JSONObject(metrics as Map<*, *>).put("size", size()).toString()
        }
        try {
            file.writeAtomically(json.encodeToByteArray())
        } catch (ignored: IOException) {
        }
    }

    private fun loadMetrics(): MutableMap<String, Long> {
        val result = mutableMapOf<String, Long>()
        try {
            val json = JSONObject(metricsFile?.readText() ?: return result)
            json.keys().forEach { if (it != "size") result[it] = json.optLong(it) }
        } catch (ignored: Exception) {
        }
        return result
    }

    private data class Entry(
        val url: String,
        val protocol: String,
        val code: Int,
        val message: String,
        val headers: Headers,
        val sentAt: Long,
        val receivedAt: Long,
    ) {
        fun toJson(): JSONObject {
            val headerArray = JSONArray()
            for (i in 0 until headers.size) headerArray.put(JSONArray().put(headers.name(i)).put(headers.value(i)))
            return JSONObject()
                .put("url", url)
                .put("protocol", protocol)
                .put("code", code)
                .put("message", message)
                .put("headers", headerArray)
                .put("sentAt", sentAt)
                .put("receivedAt", receivedAt)
        }

        companion object {
            fun fromJson(json: JSONObject): Entry {
                val builder = Headers.Builder()
                val array = json.getJSONArray("headers")
                for (i in 0 until array.length()) {
                    val pair = array.getJSONArray(i)
                    builder.addUnsafeNonAscii(pair.getString(0), pair.getString(1))
                }
                return Entry(
                    url = json.getString("url"),
                    protocol = json.optString("protocol", "http/1.1"),
                    code = json.getInt("code"),
                    message = json.optString("message"),
                    headers = builder.build(),
                    sentAt = json.optLong("sentAt"),
                    receivedAt = json.optLong("receivedAt"),
                )
            }
        }
    }

    companion object {
        private const val META_SUFFIX = ".meta"
        private const val METRICS_INTERVAL_MS = 10_000L

        private fun key(url: HttpUrl): String {
            val digest = MessageDigest.getInstance("SHA-256").digest(url.toString().toByteArray())
            return digest.joinToString("") { "%02x".format(it) }
        }

        /** Headers that describe the stored body only while it travels are not kept. */
        private fun storedHeaders(headers: Headers): Headers {
            val builder = headers.newBuilder()
            for (name in listOf("Content-Length", "Content-Encoding", "Transfer-Encoding", "Connection", "Keep-Alive")) {
                builder.removeAll(name)
            }
            return builder.build()
        }

        /**
         * The stored headers updated with those of a 304: a header the 304 carries replaces the
         * stored one of that name; stored 1xx warnings are dropped (RFC 9111 section 3.2).
         */
        private fun combine(stored: Headers, notModified: Headers): Headers {
            val builder = Headers.Builder()
            for (i in 0 until stored.size) {
                val name = stored.name(i)
                val value = stored.value(i)
                if (name.equals("Warning", ignoreCase = true) && value.startsWith("1")) continue
                if (notModified[name] == null || isContentSpecific(name)) builder.addUnsafeNonAscii(name, value)
            }
            for (i in 0 until notModified.size) {
                val name = notModified.name(i)
                if (!isContentSpecific(name)) builder.addUnsafeNonAscii(name, notModified.value(i))
            }
            return builder.build()
        }

        private fun isContentSpecific(name: String) =
            name.equals("Content-Length", true) || name.equals("Content-Encoding", true) || name.equals("Content-Type", true)
    }
}
