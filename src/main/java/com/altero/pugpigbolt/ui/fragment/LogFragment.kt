/*
 * Shows the app's exported log in a full-screen dialog WebView and lets the user scroll to its end
 * or email it. onCreateView themes the toolbar and status bar, adds the two menu actions, loads
 * the log export URI and installs an insets listener that pads the page through JavaScript. Each
 * finished page load re-requests insets so that padding reaches the loaded document. The companion
 * object builds the email intent from static app state, so it can be called without an instance of
 * this fragment.
 */
package com.altero.pugpigbolt.ui.fragment

import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.navigation.fragment.findNavController
import androidx.webkit.WebViewClientCompat
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.R
import com.altero.pugpigbolt.databinding.FragmentLogBinding
import com.altero.pugpigbolt.domain.BoltTheme
import com.altero.pugpigbolt.ui.BaseDialogFragment
import com.altero.pugpigbolt.ui.util.Display
import com.altero.pugpigbolt.ui.views.applyEdgeToEdgePadding
import com.altero.pugpigbolt.ui.views.setTint
import com.altero.pugpigbolt.ui.views.setTitle
import com.altero.pugpigbolt.ui.views.setUpWithNavController
import com.altero.pugpigbolt.util.StringUtils
import com.altero.pugpigbolt.util.ThemeUtils

class LogFragment : BaseDialogFragment() {

    /**
     * Set only between onCreateView and onDestroyView; binding throws outside that window, so
     * callbacks that may outlive the view read _binding instead.
     */
    private var _binding: FragmentLogBinding? = null
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.DialogTheme_Slide)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentLogBinding.inflate(layoutInflater)
        binding.theme = App.INSTANCE.theme

        binding.toolbar.setUpWithNavController(findNavController(), showLogs = true)
        binding.toolbar.setTitle(
            StringUtils.getLocalisableString(R.string.screen_title_logs), App.INSTANCE.theme.settings_toolbar_titleFont
        )
        binding.toolbar.setTint(App.INSTANCE.theme.settings_toolbar_tintColour)

        requireDialog().window?.let { window ->
            ThemeUtils.themeStatusBar(window, App.INSTANCE.theme.settings_toolbar_backgroundColour)
        }

        context?.let { ctx ->
            binding.toolbar.applyEdgeToEdgePadding(ctx)
        }

        val scrollDownItem = binding.toolbar.menu.add(
            Menu.NONE,
            0,
            Menu.NONE,
            "Scroll to bottom"
        )

        scrollDownItem.setOnMenuItemClickListener {
            binding.logText.apply {
                // contentHeight is in CSS pixels, while scrollTo takes physical pixels, hence the
                // scaling; for example 2000 × 2.75 gives a scroll to 5500.
                val heightInPx = contentHeight * App.getDevice().density()
                scrollTo(0, heightInPx.toInt())
            }
            // Returning true marks the click as handled.
            true
        }
        scrollDownItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        scrollDownItem.icon = BoltTheme.getTintedDrawable(
            android.R.drawable.arrow_down_float,
            App.INSTANCE.theme.settings_toolbar_tintColour,
            false
        )

        val emailLogsItem = binding.toolbar.menu.add(
            Menu.NONE,
            1,
            Menu.NONE,
            "Email logs"
        )
        emailLogsItem.setOnMenuItemClickListener {
            // If the fragment is detached, context is null and the tap does nothing; passing true
            // asks for email apps only when an address exists.
            context?.let { ctx ->
                sendLogsInfo(ctx, true)
            }
            true
        }
        emailLogsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        emailLogsItem.icon = BoltTheme.getTintedDrawable(
            android.R.drawable.ic_menu_send,
            App.INSTANCE.theme.settings_toolbar_tintColour,
            false
        )
        

        binding.logText.settings.apply {
            // Needed for the evaluateJavascript padding calls in the insets listener.
            javaScriptEnabled = true
        }

        binding.logText.webViewClient = object : WebViewClientCompat() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Avoid NPE error if it get's called whilst the fragment is tore down
                _binding?.let {
                    // Padding applied before the page loaded belongs to the old document, so
                    // insets are dispatched again to rerun the listener on the new one.
                    it.root.requestApplyInsets()
                }
            }
        }

        binding.logText.loadUrl(App.getLog().getExportUri().toString())

        // Converts insets to dp because CSS pixels in the page match dp; the top inset is not
        // padded here.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, windowInsets ->
            val insets =
                windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout() or WindowInsetsCompat.Type.systemBars())
            binding.logText.evaluateJavascript(
                """
                        document.documentElement.style.paddingBottom = '${Display.pixelsToDp(insets.bottom)}px';
                        document.documentElement.style.paddingLeft = '${Display.pixelsToDp(insets.left)}px';
                        document.documentElement.style.paddingRight = '${Display.pixelsToDp(insets.right)}px';
                    """, null)
            // Returned unconsumed so other views still receive the insets.
            return@setOnApplyWindowInsetsListener windowInsets
        }


        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view binding so the destroyed view is not retained.
        _binding = null
    }

    override fun onResume() {
        super.onResume()
        // Applied on every resume, not just once.
        ThemeUtils.themeNavigationBar(requireDialog().window, Color.WHITE)
    }

    companion object {

        /**
         * Only non-null export URIs are attached, so the list may be empty; the email is still
         * composed.
         */
        fun sendLogsInfo(context: Context, directToSendEmailIfPossible: Boolean) {
            val attachments: ArrayList<Uri> = ArrayList()

            App.getLog().exportUri?.let { attachments.add(it) }
            App.getAuth().receiptsExportUri?.let { attachments.add(it) }

            val subject = context.getString(R.string.app_name) + ": " + context.getString(
                R.string.app_version_name
            )
            // May be empty, in which case composeEmail skips the mailto selector.
            val addresses = App.getConfig().supportEmails.toTypedArray<String>()
            val emailIntroText = StringUtils.getLocalisableString(R.string.logs_email_intro)
            composeEmail(
                context,
                directToSendEmailIfPossible,
                addresses,
                subject,
                emailIntroText,
                attachments
            )
        }

        private fun composeEmail(
            context: Context?,
            directToSendEmailIfPossible: Boolean,
            addresses: Array<String>,
            subject: String?,
            text: String?,
            attachments: ArrayList<Uri>?
        ) {
            if (context != null) {
                val intent = Intent().apply {
                    action = Intent.ACTION_SEND_MULTIPLE
                    putExtra(Intent.EXTRA_EMAIL, addresses)
                    putExtra(Intent.EXTRA_SUBJECT, subject)
                    putExtra(Intent.EXTRA_TEXT, text)
                    // Lets the receiving app read the content URIs in EXTRA_STREAM.
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                    // The selector limits the chooser to apps handling mailto while keeping the
                    // multi-attachment payload; only the first address goes into the mailto URI,
                    // and EXTRA_EMAIL still carries all of them.
                    if (directToSendEmailIfPossible && addresses.isNotEmpty()) {
                        selector = Intent(Intent.ACTION_SENDTO).apply {
                            data = Uri.parse("mailto:" + addresses[0])
                        }
                    } else {
                        type = "text/plain"
                    }

                    attachments?.let {
                        // Always set when the list is non-null, even if it is empty.
                        putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments)

                        // Amazon devices require a workaround.
                        for(uri in it) {
                            addAmazonExtraRequirements(context, uri, this)
                        }
                    }
                }


                // Null title; a chooser is shown even if only one app matches.
                val chooserIntent = Intent.createChooser(intent, null)
                context.startActivity(chooserIntent)

            }
        }

        private fun addAmazonExtraRequirements(context: Context, fileUri: Uri, intent: Intent) {
            // Exact, case-sensitive match; other manufacturers skip this entirely.
            if (Build.MANUFACTURER == "Amazon") {
                /* Grant read permission on the content Uri to every app that
                 * can handle the intent, then add the Uri to the intent's ClipData,
                 * creating the ClipData if the intent has none yet.
                 */
                val pm = context.packageManager
                // Queried with the intent as built so far, including any selector, and only among
                // activities that accept the default category.
                val handlers = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                for (handler in handlers) {
                    // Grants read access to each matching package separately, since the intent
                    // flag alone is not relied on here.
                    context.grantUriPermission(
                        handler.activityInfo.packageName,
                        fileUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                    )
                }
                // The first URI creates the ClipData with no label, and each later URI is added as
                // one more item.
                if (intent.clipData == null) {
                    intent.clipData = ClipData.newRawUri(null, fileUri)
                } else {
                    intent.clipData!!.addItem(ClipData.Item(fileUri))
                }
            }
        }

    }
}
