/*
 * Receives a URL launch, records it for analytics unless it is an auth redirect, then forwards the
 * URL and finishes itself. As task root it keeps the splash screen up and hands the URL to
 * LauncherActivity; otherwise it goes straight to TabContainerActivity using the empty theme.
 */
package com.altero.pugpigbolt.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.R
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity

class UrlActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        val isRootTask = isTaskRoot
        if (isRootTask) {
            installSplashScreen().setKeepOnScreenCondition {
                // Always true, so the splash stays up for this activity's whole brief life, since
                // it finishes right after starting the next one.
                return@setKeepOnScreenCondition true
            }
        } else {
            // No splash screen when this isn't the task root, so use the empty theme instead.
            setTheme(R.style.AppTheme_Empty)
        }

        super.onCreate(savedInstanceState)
        if (intent?.data != null && !App.getAuth().isRedirectUrl(intent.data))
            App.getAnalytics().trackLaunchedWithURL(intent.data.toString())

        LauncherActivity.hasShownActivity = true

        val intentClass = if (isRootTask) LauncherActivity::class.java else TabContainerActivity::class.java
        startActivity(Intent(Intent.ACTION_VIEW, intent?.data, this, intentClass))
        finish()
    }
}
