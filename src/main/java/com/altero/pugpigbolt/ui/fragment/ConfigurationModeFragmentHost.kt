/*
 * The Fragment for the configuration_mode_fragment destination (CustomSettingsFragment's
 * action_custom_settings_to_configuration_mode). ConfigurationModeFragment.kt holds only the
 * Compose content; this class hosts it in a ComposeView. The content itself fetches the latest
 * bolt properties through App.getBoltPropertiesCache() and App.getDownloader(), lists the
 * experiments and their variants, and on a tap stores the choice and calls updateConfig.
 */
package com.altero.pugpigbolt.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.Fragment

class ConfigurationModeFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ComposeView(requireContext()).apply {
            // The composition lives as long as the fragment's view, so going back and returning
            // builds a new one, whose LaunchedEffect fetches the properties again.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent(ComposableSingletonsConfigurationModeFragment.screenContent)
        }
    }
}
