/*
 * Handles a failed launch of the Note interaction through the host activity by logging it and, one
 * second later on the main thread, calling launchHostActivityWithARetry again with retryCount
 * lowered by one.
 */
package apptentive.com.android.feedback.interactions.textmodal

import android.os.Handler
import android.os.Looper
import apptentive.com.android.core.LogTags
import apptentive.com.android.feedback.engagement.EngagementContext
import apptentive.com.android.util.Log

internal class HostActivityRetry(
    private val launcher: TextModalInteractionLauncher,
    private val engagementContext: EngagementContext,
    private val interaction: TextModalInteraction,
    private val retryCount: Int,
) : () -> Unit {

    override fun invoke() {
        Log.i(
            LogTags.INTERACTIONS,
            "Could not start Note interaction using host activity, retrying in 1 second"
        )
        val handler = Handler(Looper.getMainLooper())
        // Posting to the main looper runs the retry on the UI thread, whichever thread invoked
        // this.
        handler.postDelayed({
            launcher.launchHostActivityWithARetry(
                engagementContext,
                interaction,
                retryCount - 1
            )
        }, 1000)
    }
}
