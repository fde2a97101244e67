package com.altero.pugpigbolt.net

import java.io.IOException
import java.net.CookieManager
import java.net.CookiePolicy
import java.net.URI

/**
 * The cookie jar of the downloader, also installed as the JVM's default CookieHandler. Cookies of
 * the live domain (and its subdomains) are shared with the WebView's cookie store both ways, so a
 * sign-in made in web content is sent with downloads and a cookie set on a download reaches the
 * web pages.
 */
class DownloaderCookieManager(val liveDomain: String) : CookieManager(null, CookiePolicy.ACCEPT_ALL) {

    /** Stores the Set-Cookie headers of a response to [uri], and gives live-domain ones to the WebView. */
    @Throws(IOException::class)
    override fun put(uri: URI, responseHeaders: Map<String, List<String>>) {
        super.put(uri, responseHeaders)
        if (isLiveDomain(uri.host)) {
            val setCookies = responseHeaders.entries
                .filter { it.key.equals("Set-Cookie", ignoreCase = true) || it.key.equals("Set-Cookie2", ignoreCase = true) }
                .flatMap { it.value }
            if (setCookies.isNotEmpty()) {
                webCookies()?.let { web ->
                    setCookies.forEach { web.setCookie(uri.toString(), it) }
                    web.flush()
                }
            }
        }
    }

    /**
     * The Cookie header value for [url]: the jar's cookies for it, plus for the live domain those
     * the WebView holds (the jar's value wins for a name in both). Null when there are none.
     */
    fun getCookie(url: String): String? {
        val uri = try {
            URI(url)
        } catch (e: Exception) {
            return null
        }
        val pairs = LinkedHashMap<String, String>()
        try {
            get(uri, emptyMap())["Cookie"]?.forEach { header -> addPairs(header, pairs, replace = true) }
        } catch (ignored: IOException) {
        }
        if (isLiveDomain(uri.host)) {
            webCookies()?.getCookie(url)?.let { addPairs(it, pairs, replace = false) }
        }
        if (pairs.isEmpty()) return null
        return pairs.entries.joinToString("; ") { if (it.value.isEmpty() && !it.key.contains('=')) it.key else "${it.key}=${it.value}" }
    }

    fun isLiveDomain(host: String?): Boolean {
        if (host.isNullOrEmpty() || liveDomain.isEmpty()) return false
        val h = host.lowercase()
        val d = liveDomain.lowercase()
        return h == d || h.endsWith(".$d")
    }

    private fun addPairs(header: String, into: MutableMap<String, String>, replace: Boolean) {
        header.split(';').map { it.trim() }.filter { it.isNotEmpty() }.forEach { pair ->
            val eq = pair.indexOf('=')
            val name = if (eq < 0) pair else pair.substring(0, eq).trim()
            val value = if (eq < 0) "" else pair.substring(eq + 1).trim()
            if (replace || !into.containsKey(name)) into[name] = value
        }
    }

    // The WebView's store is unavailable where there is no WebView (it throws); cookies then stay
    // in the jar only.
    private fun webCookies(): android.webkit.CookieManager? =
        try {
            android.webkit.CookieManager.getInstance()
        } catch (e: Throwable) {
            null
        }
}
