/*
 * Drives the settings screens of one launched app end to end against a local content server, and
 * checks what each setting changes elsewhere: stored values, request headers, cache size, a posted
 * notification, an exported file and the intents started. A single test runs every step in order,
 * because later steps reuse the activity, the custom settings screen opened earlier and the
 * server's recorded requests. The private helpers run the main looper until a resumed fragment or
 * a Compose semantics node appears, and walk view and semantics trees to find rows by their label
 * text. PROPERTIES supplies the one experiment and two variants that the configuration step
 * chooses from.
 */
package com.altero.pugpigbolt.ui.fragment

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.AppHarness
import com.altero.pugpigbolt.R
import com.altero.pugpigbolt.ui.UrlActivity
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity
import com.altero.pugpigbolt.ui.webview.WebViewHelper
import com.altero.pugpigbolt.util.StringUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import standin.ContentServer
import standin.ServerTestRunner
import java.time.Duration

/**
 * The settings tab and its admin screens from the start (one app start: App is process-wide):
 * font size stored and injected into web pages, the admin code sent on downloads, clear cache, the
 * test notification, configuration mode's experiment list and choice, the log export mailed
 * through /c/logs/send, and dark mode.
 */
@RunWith(ServerTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = [ShadowDarkCapableWebViewFeature::class])
class SettingsJobsTest {

    @Test
    fun settingsTabAndAdminToolsFromTheStart() {
        // use closes the server when the block ends, even when an assertion fails; the requests it
        // records are read back by the admin code and config checks below.
        AppHarness.server().use { server ->
            server.respond("GET", "/bolt_properties.json") {
                // PROPERTIES names experiment Layout with variant Ba at version 6 and variant Bb
                // at version 7.
                ContentServer.Response(200, "application/json", PROPERTIES)
            }
            val app = AppHarness.application()
            // Granted before launch so that the later test notification is allowed to post.
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            // Launching through the settings deep link makes the settings fragment the first
            // screen.
            val activity = AppHarness.launch(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/t/settings")).setClass(app, UrlActivity::class.java)
            ) as FragmentActivity
            // The settings fragment may not be resumed straight after launch, so it is polled for
            // rather than read once.
            val settings = waitFor(activity) { fragment<SettingsFragment>(activity) }

            // Font size: the chosen size is stored, and the pages get it injected.
            click(row(settings, "fontsize"))
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 3, 3)
            // Picking list item 3 of the font size dialog is expected to store 1.5; the zero delta
            // demands exact equality.
            assertEquals(1.5, App.activeFontSize(), 0.0)
            val page = WebView(activity)
            WebViewHelper.injectFontSize(page, "https://localhost/stories/story-1.html")
            // The injected script is expected to carry the size with six decimals, times 100, so
            // 1.5 shows as 1.500000*100; the whole script is the failure message.
            assertTrue(shadowOf(page).lastEvaluatedJavascript, shadowOf(page).lastEvaluatedJavascript.contains("1.500000*100"))

            // Custom settings: the admin code typed in is sent with downloads.
            click(row(settings, "custom_settings"))
            val custom = waitFor(activity) { fragment<CustomSettingsFragment>(activity) }
            // Only setText is called and nothing is saved, so the download below must pick up the
            // code as typed.
            custom.requireView().findViewById<EditText>(R.id.admin_code_input)!!.setText("admin-42")
            var done = false
            App.getDownloader().download("https://localhost/stories/story-2.html", callback = { _, _ -> done = true })
            // done flips inside the download callback; idleUntil runs the app until then or for at
            // most 20 seconds.
            assertTrue(AppHarness.idleUntil({ done }, 20_000))
            val request = server.requests().last { it.path == "/stories/story-2.html" }
            // Header names are matched without regard to case, and the header must hold exactly
            // the one code.
            assertEquals(listOf("admin-42"), request.headers.entries.first { it.key.equals("x-pugpig-admin-code", true) }.value)

            // Clear cache empties the download cache.
            assertTrue(App.getDownloader().cache.size() > 0)
            // The cache has to be non-empty before the tap (the download above filled it), so
            // reaching zero afterwards shows that clearing took effect.
            click(custom.requireView().findViewById<View>(R.id.clear_cache)!!)
            assertTrue(AppHarness.idleUntil({ App.getDownloader().cache.size() == 0L }, 10_000))

            // The test notification (notifications are allowed) shows the version information.
            click(custom.requireView().findViewById<View>(R.id.test_notification)!!)
            // The notification is looked up by the fixed id that the test notification is posted
            // under.
            val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1111)
            assertEquals("Version Information", notification.extras.getString(Notification.EXTRA_TITLE))
            assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Version: 4.16"))

            // Configuration mode lists the experiments of bolt_properties.json; a tap stores the choice.
            click(custom.requireView().findViewById<View>(R.id.configuration_mode_container)!!)
            // Only a node whose text is exactly Bb and which has a click action matches, so a
            // plain label with the same text is passed over.
            val bucket = waitFor(activity) { semanticsNodes(activity).firstOrNull { text(it) == "Bb" && it.config.getOrNull(SemanticsActions.OnClick) != null } }
            assertNotNull(semanticsNodes(activity).firstOrNull { text(it) == "Layout" })
            // Compose content has no View to click, so the node's click action is invoked
            // directly.
            bucket.config[SemanticsActions.OnClick].action!!.invoke()
            val prefs = App.getSharedPreferences()
            // The experiment name and its variant are stored under separate preference keys.
            assertEquals("Layout", prefs.getString("com.altero.pugpigbolt.experimentName", null))
            assertEquals("Bb", prefs.getString("com.altero.pugpigbolt.experimentBucket", null))
            // Picking a variant also turns configuration mode on.
            assertTrue(App.isConfigurationModeActive())
            // updateConfig asks for the bundle of the chosen variant.
            assertTrue(AppHarness.idleUntil({ server.requests().any { it.path.startsWith("/bolt/config/7/") } }, 10_000))

            // The log export holds what the app logged, and /c/logs/send mails it.
            App.getLog().i("settings test marker")
            // exportUri writes the log out; the file is read from the exports folder in the cache
            // directory, under the URI's last path segment, so the marker logged just before must
            // already be in it.
            val export = App.getLog().exportUri!!
            val html = java.io.File(java.io.File(app.cacheDir, "exports"), export.lastPathSegment!!).readText()
            assertTrue(html.contains("settings test marker"))
            val tabs = activity as TabContainerActivity
            tabs.handleDeepLink(Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/c/logs")))
            // The send link is handled only once the log fragment is resumed.
            waitFor(activity) { fragment<LogFragment>(activity) }
            tabs.handleDeepLink(Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/c/logs/send")))
            // nextStartedActivity takes the started intents one at a time, so any intent that is
            // not a chooser is dropped until a chooser appears.
            val chooser = waitFor(activity) { shadowOf(activity).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CHOOSER } }
            // The mail intent travels inside the chooser as its EXTRA_INTENT.
            val mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.action)
            assertEquals(listOf("support@localhost"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
            // The attachments must include the very URI that exportUri returned.
            assertTrue(mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.contains(export))

            // Dark mode (its WebView can force pages dark): the choice is stored and applied, the
            // dark theme is the app's theme, and pages get it in their injected parameters.
            tabs.handleDeepLink(Intent(Intent.ACTION_VIEW, Uri.parse("https://localhost/t/settings")))
            // Settings is reopened by deep link because the log screen is showing; the dark mode
            // row appears only because ShadowDarkCapableWebViewFeature reports forced dark as
            // supported.
            click(row(waitFor(activity) { fragment<SettingsFragment>(activity) }, "darkmode"))
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 2)
            // List item 2 of the dark mode dialog is expected to mean MODE_NIGHT_YES, and the
            // stored value and AppCompat's default night mode must agree.
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, App.userDarkmodeSetting())
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
            // assertSame requires the same theme object as darkTheme, not just an equal one.
            assertSame(App.INSTANCE.darkTheme, App.getTheme())
            // The web URL gets the injected app parameter and appearance=Dark, where
            // TimelineScreensTest's web tab sees appearance=System.
            assertEquals("https://example.org/?app=reader&appearance=Dark", WebViewHelper.applyConfigUrlModificationsForUrl("https://example.org/"))
        }
    }

    /**
     * Polls for up to 20 seconds of wall time. Each round advances the main looper's clock by 100
     * ms so posted and delayed work runs, then calls find. After a miss it sleeps 50 ms so
     * background threads can progress. The activity only names the screen in the failure message.
     */
    private fun <T : Any> waitFor(activity: android.app.Activity, find: () -> T?): T {
        var found: T? = null
        val end = System.currentTimeMillis() + 20_000
        while (found == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            found = find()
            if (found == null) Thread.sleep(50)
        }
        return found ?: throw AssertionError("not found in " + activity.javaClass.simpleName)
    }

    /**
     * Returns the first T anywhere in the fragment tree that has a view and is resumed, so a
     * screen on the back stack or still being created is skipped.
     */
    private inline fun <reified T : Fragment> fragment(activity: FragmentActivity): T? =
        allFragments(activity.supportFragmentManager.fragments).filterIsInstance<T>().firstOrNull { it.view != null && it.isResumed }

    /**
     * Depth first: each fragment comes before the fragments of its own child manager.
     */
    private fun allFragments(list: List<Fragment>): List<Fragment> =
        list.flatMap { listOf(it) + allFragments(it.childFragmentManager.fragments) }

    /**
     * The row is the TextView whose text equals the localised settings_<type> label, or the bare
     * type when that string is empty; first throws when no TextView matches.
     */
    private fun row(settings: SettingsFragment, type: String): View {
        val label = StringUtils.getNamedLocalisableString("settings_$type").ifEmpty { type }
        return views(settings.requireView()).filterIsInstance<TextView>().first { it.text.toString() == label }
    }

    /**
     * A pre-order list of the view and every view below it.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private fun click(view: View) {
        view.performClick()
        // idle runs the main-thread work the click posted, such as showing a dialog or committing
        // a fragment transaction, before the caller looks for the result.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Compose hosts show up as views implementing ViewRootForTest, and each one adds its whole
     * semantics tree from the root.
     */
    private fun semanticsNodes(activity: android.app.Activity): List<SemanticsNode> =
        views(activity.window.decorView).filterIsInstance<ViewRootForTest>().flatMap { nodes(it.semanticsOwner.rootSemanticsNode) }

    private fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { nodes(it) }

    /**
     * Joins every text part of the node, so text split over several parts still compares as one
     * string; null when the node has no Text property.
     */
    private fun text(node: SemanticsNode): String? = node.config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text }

    companion object {
        /**
         * Both the latest and the active version are 1; the chosen variant Bb maps to version 7,
         * which is why the config request path holds /7/.
         */
        const val PROPERTIES = """{"latest_version": 1, "active_version": 1,
            "experiments": {"Layout": {"configs": {"Ba": {"version": 6}, "Bb": {"version": 7}}}}}"""
    }
}
