package com.altero.pugpigbolt.domain

import android.text.TextUtils
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.net.NewDownloader
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonIgnoreUnknownKeys
import kotlinx.serialization.json.decodeFromStream
import java.io.IOException

/**
 * Unknown keys are ignored, but latest_version and active_version have no defaults, so a document
 * missing either fails to decode.
 */
@Serializable
@JsonIgnoreUnknownKeys
data class BoltProperties(
    @SerialName("latest_version") val latestVersion: Int,
    @SerialName("active_version") val activeVersion: Int,
    @SerialName("min_supported_build_versions") val minSupportedBuildVersions: BoltPropertiesSupportedBuildVersions? = null,
    @SerialName("active_experiment") val activeExperiment: String? = null,
    val experiments: Map<String, Experiment>? = null
) {

    companion object {
        suspend fun fetchLatest(downloader: NewDownloader): BoltProperties {
            val url = App.boltPropertiesUrl

            // TextUtils.isEmpty treats null as empty, so url is non-null past this check.
            if (TextUtils.isEmpty(url)) {
                throw IllegalArgumentException("Could not determine Bolt Properties URL")
            }

            val response = downloader.download(url!!)
            if (!response.isSuccessful) throw IOException("Non-2xx response code: ${response.code}")

            val body = response.body?: throw IOException("No response body")
            // use closes the body even when decoding throws.
            body.use { responseBody ->
                val stream = responseBody.byteStream()
                return Json.decodeFromStream<BoltProperties>(stream)
            }
        }
    }
}
