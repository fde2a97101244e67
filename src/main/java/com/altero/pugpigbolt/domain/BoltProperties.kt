/*
 * Decodes remote properties JSON listing the latest and active edition versions plus optional
 * experiments, and chooses which edition version this device uses. fetchLatest downloads and
 * decodes the JSON, while resolveExperimentVersion decides purely from the stored experiment name
 * and bucket and the device identity. selectExperimentVersion reads those stored values from
 * shared preferences, calls the resolver, logs, and then writes or removes the stored assignment
 * as the returned SelectionChange says. The small extension helpers list experiment and bucket
 * names sorted and map a version back to its experiment and bucket.
 */
package com.altero.pugpigbolt.domain

import android.text.TextUtils
import com.altero.pugpig.util.DeviceIdentity
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.net.NewDownloader
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest
import kotlin.text.Charsets
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonIgnoreUnknownKeys
import kotlinx.serialization.json.decodeFromStream

/**
 * Unknown keys are ignored; latest_version and active_version have no defaults, so JSON lacking
 * either fails to decode.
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
        /**
         * Throws IllegalArgumentException when no URL is available and IOException on a non-2xx
         * status or a missing body; decoding errors propagate to the caller.
         */
        suspend fun fetchLatest(downloader: NewDownloader): BoltProperties {
            val url = App.getBoltPropertiesUrl()

            if (TextUtils.isEmpty(url)) {
                throw IllegalArgumentException("Could not determine Bolt Properties URL")
            }

            val response = downloader.download(url!!)
            if (!response.isSuccessful) {
                // The unread body is closed before throwing; on success the use block below closes
                // it after decoding.
                response.body?.close()
                throw IOException("Non-2xx response code: ${response.code}")
            }

            val body = response.body?: throw IOException("No response body")
            body.use { responseBody ->
                val stream = responseBody.byteStream()
                return Json.decodeFromStream<BoltProperties>(stream)
            }
        }
    }
}

val BoltProperties.sortedExperimentNames: List<String>
    get() = experiments?.keys?.sorted() ?: emptyList()

fun BoltProperties.sortedExperimentBuckets(experimentName: String): List<String> =
    experiments?.get(experimentName)?.configs?.keys?.sorted() ?: emptyList()

/**
 * Scans in map iteration order and returns the first bucket whose version matches, so if two
 * buckets share a version the first one found wins; null when nothing matches or there are no
 * experiments.
 */
fun BoltProperties.experimentNameAndBucket(version: Int): Pair<String, String>? {
    experiments?.forEach { (experimentName, experiment) ->
        experiment.configs.forEach { (bucketName, bucket) ->
            if (bucket.version == version) return experimentName to bucketName
        }
    }

    return null
}

/**
 * Resolves which edition version a client should report for A/B testing, given the current
 * Bolt properties and stored persistence. Pure: no Android / Prefs / logging dependencies.
 *
 * Configuration mode short-circuits all A/B logic. Otherwise:
 *  - No active experiment (or an active experiment without buckets): clear stored name/bucket
 *    (if any) and fall back to `activeVersion`.
 *  - Active experiment with buckets: honor a stored assignment if the experiment name and
 *    bucket still match and exist in `experiments`, otherwise self-assign by hashing
 *    `deviceIdentity` followed by `experimentName` via SHA-256 into an equal weighting over the
 *    experiment's buckets, and signal persistence via `SelectionChange.Assign`.
 */
internal fun BoltProperties.resolveExperimentVersion(
    configurationMode: Boolean,
    storedExperiment: String?,
    storedBucket: String?,
    deviceIdentity: String,
): ExperimentResolution {
    if (configurationMode) {
        // Example: stored ("exp", "B") where exp has no bucket B gives version = latestVersion
        // with selectedBucketMissing = true; with nothing stored, latestVersion is returned and
        // nothing is flagged.
        val version = if (storedExperiment != null && storedBucket != null) {
            experiments?.get(storedExperiment)?.configs?.get(storedBucket)?.version
        } else null
        val missing = storedExperiment != null && storedBucket != null && version == null
        return ExperimentResolution(
            version = version ?: latestVersion,
            selectedBucketMissing = missing
        )
    }

    val activeExperimentName = this.activeExperiment
    val experiment = activeExperimentName?.let { experiments?.get(it) }

    if (activeExperimentName == null || experiment == null || experiment.configs.isEmpty()) {
        // Only the stored name decides between Clear and Keep, so a stored bucket without a name
        // is left untouched.
        val change = if (storedExperiment != null) SelectionChange.Clear else SelectionChange.Keep
        return ExperimentResolution(
            version = activeVersion,
            change = change
        )
    }

    if (storedExperiment == activeExperimentName &&
        storedBucket != null &&
        experiment.configs.containsKey(storedBucket)
    ) {
        // No change is returned here, so the stored preferences stay as they are.
        val version = experiment.configs[storedBucket]?.version ?: activeVersion
        return ExperimentResolution(version = version)
    }

    // A fixed device identity and experiment name give the same hash each time, so a device lands
    // in the same bucket again if its stored assignment is lost; a new experiment name reshuffles
    // devices.
    val seed = deviceIdentity + activeExperimentName
    val digest = MessageDigest.getInstance("SHA-256")
    digest.update(seed.toByteArray(Charsets.UTF_8))
    // Only the first 8 digest bytes are read, as a little-endian signed long.
    val hash = ByteBuffer.wrap(digest.digest()).order(ByteOrder.LITTLE_ENDIAN).getLong()

    val orderedBuckets = experiment.configs.keys.sorted()
    // Sorting makes the index independent of map order, and remainderUnsigned keeps negative
    // hashes in range 0 until size, which is non-zero after the isEmpty check above; with buckets
    // [a, b, c] and a remainder of 2, c is chosen.
    val chosen = orderedBuckets[java.lang.Long.remainderUnsigned(hash, orderedBuckets.size.toLong()).toInt()]

    return ExperimentResolution(
        version = experiment.configs[chosen]?.version ?: activeVersion,
        change = SelectionChange.Assign(activeExperimentName, chosen),
    )
}

/**
 * SharedPreferences apply() writes asynchronously, so the returned version does not wait for the
 * stored assignment to be persisted.
 */
internal fun BoltProperties.selectExperimentVersion(): Int {
    val prefs = App.getSharedPreferences()
    val configurationMode = App.isConfigurationModeActive()

    val storedExperiment = prefs.getString("com.altero.pugpigbolt.experimentName", null)
    val storedBucket = prefs.getString("com.altero.pugpigbolt.experimentBucket", null)
    val deviceIdentity = DeviceIdentity.deviceIdentity()

    val resolution = resolveExperimentVersion(
        configurationMode = configurationMode,
        storedExperiment = storedExperiment,
        storedBucket = storedBucket,
        deviceIdentity = deviceIdentity,
    )

    // This only logs; the resolver has already fallen back to latestVersion.
    if (resolution.selectedBucketMissing) {
        App.getLog().i("Self-assigned bucket no longer exists, using latest")
    }
    when (val change = resolution.change) {
        SelectionChange.Keep -> Unit
        is SelectionChange.Assign -> {
            App.getLog().i("Found valid active experiment ${change.experiment} and picked bucket ${change.bucket}")
            prefs.edit()
                .putString("com.altero.pugpigbolt.experimentName", change.experiment)
                .putString("com.altero.pugpigbolt.experimentBucket", change.bucket)
                .apply()
        }
        SelectionChange.Clear -> {
            App.getLog().i("No active experiment, deactivating")
            prefs.edit()
                .remove("com.altero.pugpigbolt.experimentName")
                .remove("com.altero.pugpigbolt.experimentBucket")
                .apply()
        }
    }
    return resolution.version
}
