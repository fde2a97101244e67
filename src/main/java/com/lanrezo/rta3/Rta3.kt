/*
 * Fans analytics calls out to one client per configured endpoint, each with its own persisted id
 * store and an HTTP client that adds a User-Agent header. Construction builds these clients and
 * registers a process lifecycle observer, so foreground and background changes are forwarded
 * without app code calling them. The companion keeps one shared instance created by init. Its
 * static helpers do nothing until init has run. Id updates from any client are relayed to every
 * registered listener.
 */
package com.lanrezo.rta3

import android.content.Context
import android.os.Build
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.lanrezo.rta3.client.PageEvent
import com.lanrezo.rta3.client.RtaClient
import com.lanrezo.rta3.client.RtaDependencies
import com.lanrezo.rta3.client.RtaEvent
import com.lanrezo.rta3.client.RtaIdPersistenceImpl
import com.lanrezo.rta3.client.ShareEvent
import com.lanrezo.rta3.client.VideoEvent
import com.lanrezo.rta3.domain.ClickData
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

class Rta3(
  context: Context,
  appName: String,
  appVersion: String,
  appTemplate: String = appName,
  rtaUrls: List<String>
) {
  private val rtaClients: List<RtaClient>

  private val idsListeners = mutableSetOf<(RtaIds) -> Unit>()

  private val lifecycleObserver = object : DefaultLifecycleObserver {
    override fun onResume(owner: LifecycleOwner) {
      super.onResume(owner)
      appForeground()
    }

    override fun onPause(owner: LifecycleOwner) {
      super.onPause(owner)
      appBackground()
    }
  }

  /**
   * One lambda is shared by all clients. It reads the listener set when it is called, so listeners
   * added after construction still receive later updates.
   */
  private val idsChangeListener = { ids: RtaIds ->
    for (l in idsListeners) {
      l.invoke(ids)
    }
  }

  init {
    // Example: appName "App", appVersion "2.1" and release "13" give "App/2.1 (Android 13.0.0)".
    val userAgent = appName + "/" + appVersion + " (Android " + semver(
      Build.VERSION.RELEASE ?: "x.x.x"
    ) + ")"

    // The index keys id storage as "rta3-0", "rta3-1" and so on, so reordering the URL list would
    // pair endpoints with another endpoint's stored ids. Each base URL gets the path segments s/3
    // appended.
    rtaClients = rtaUrls.mapIndexed { i, url ->
      RtaClient(
        url.toHttpUrl().newBuilder().addPathSegments("s/3").build().toString(),
        appId = appTemplate,
        RtaDependencies(
          RtaIdPersistenceImpl(context, "rta3-$i"),
          client = OkHttpClient.Builder().addInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
              return chain.proceed(
                chain.request().newBuilder().header("User-Agent", userAgent).build()
              )
            }
          }).build()
        ),
        idsUpdateListener = idsChangeListener
      )
    }
    // This runs after rtaClients is assigned, because adding the observer while the process is
    // already resumed can deliver onResume at once, which iterates rtaClients.
    ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
  }

  // Pads the release version to major.minor.patch
  private fun semver(version: String): String {
    val parts = version.split(".")
    // "13" becomes "13.0.0" and "12.1" becomes "12.1.0". Values with three or more parts pass
    // through unchanged.
    return when (parts.size) {
      1 -> "$version.0.0"
      2 -> "$version.0"
      else -> version
    }
  }

  private fun scrollTracking(yDpMin: Int, yDpMax: Int) {
    rtaClients.forEach { it.scrollTracking(yDpMin, yDpMax) }
  }

  private fun clickTracking(clickData: ClickData) {
    rtaClients.forEach { it.clickTracking(clickData) }
  }

  fun track(event: RtaEvent) {
    rtaClients.forEach { it.track(event) }
  }

  fun track(event: PageEvent) {
    rtaClients.forEach { it.track(event) }
  }

  fun track(event: ShareEvent) {
    rtaClients.forEach { it.track(event) }
  }

  fun track(event: VideoEvent) {
    rtaClients.forEach { it.track(event) }
  }

  fun appForeground() {
    logging.invoke("RTA3 appForeground")
    rtaClients.forEach { it.appForeground() }
  }

  fun appBackground() {
    logging.invoke("RTA3 appBackground")
    rtaClients.forEach { it.appBackground() }
  }

  fun addIdsUpdatedListener(listener: (RtaIds) -> Unit) {
    idsListeners.add(listener)
  }

  companion object {
    private var sRta3: Rta3? = null

    var logging: (String) -> Unit = {}
      private set

    @JvmStatic
    val instance: Rta3
      get() = sRta3 ?: throw IllegalStateException(
        "Rta3 is not initialized, call init(String appName)"
      )

    fun init(
      context: Context,
      appName: String,
      appVersion: String,
      appTemplate: String = appName,
      urls: List<String>,
      logging: (String) -> Unit = {}
    ): Rta3 {
      // The logger is replaced on every call, but once an instance exists the other arguments are
      // ignored and the first instance is returned.
      this.logging = logging
      return sRta3 ?: Rta3(context, appName, appVersion, appTemplate, urls).also { sRta3 = it }
    }

    @JvmStatic
    fun onScroll(yDpMin: Int, yDpMax: Int) {
      sRta3?.scrollTracking(yDpMin, yDpMax)
    }

    @JvmStatic
    fun onClick(clickData: ClickData) {
      sRta3?.clickTracking(clickData)
    }

    @JvmStatic
    fun onPageEvent(event: String, data: Map<String, Any> = emptyMap()) {
      // The reserved "rtaEventName" key is removed from the caller's data before the event is
      // built.
      sRta3?.track(PageEvent(event, data.filterKeys { key -> "rtaEventName" != key }))
    }
  }
}
