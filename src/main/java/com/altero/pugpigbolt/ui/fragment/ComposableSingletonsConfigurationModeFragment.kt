/*
 * Holds the Compose content for the configuration mode screen. The main lambda observes the
 * properties cache's state and fetch-failure flows, fetches once when first composed, and passes a
 * retry callback to ConfigurationModeScreen. The other lambdas are fixed button labels and the top
 * app bar title.
 */
package com.altero.pugpigbolt.ui.fragment

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.lifecycle.asLiveData
import com.altero.pugpigbolt.App

/** Composable lambdas shared by the configuration mode screen. */
object ComposableSingletonsConfigurationModeFragment {
  val screenContent: @Composable () -> Unit = {
    val cache = App.getBoltPropertiesCache()
    val currentState = cache.state.asLiveData().observeAsState()
    val fetchFailed = cache.fetchFailed.asLiveData().observeAsState(initial = false)
    LaunchedEffect(Unit) {
      // Keyed on Unit, so this fetch runs once per entry into composition, not on every
      // recomposition.
      cache.fetchLatest(App.getDownloader())
    }
    ConfigurationModeScreen(
      currentState.value,
      fetchFailed.value,
      remember(cache) {
        {
          // Remembered against the cache, so the same retry callback survives recompositions
          // unless the cache object changes.
          cache.fetchLatest(App.getDownloader())
        }
      },
    )
  }

  val retryButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Retry")
  }

  val resetButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Reset")
  }

  val topBarTitle: @Composable () -> Unit = {
    Text(text = "Configuration mode and experiments")
  }

  @OptIn(ExperimentalMaterial3Api::class)
  val topBar: @Composable () -> Unit = {
    TopAppBar(
      title = topBarTitle,
    )
  }
}
