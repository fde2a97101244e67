/*
 * Shows an admin screen for choosing which configuration the app uses. ConfigurationModeScreen
 * wraps ConfigurationModeContent in a scaffold with a title bar. The content reads three choice
 * values and an admin code from app storage. It lists a plain Configuration Mode row plus one row
 * per variant of each experiment in the given properties. Each tap writes the three choices and
 * then passes the properties to updateConfig. While properties is null, the list shows either a
 * spinner or a retry message, depending on fetchFailed.
 */
package com.altero.pugpigbolt.ui.fragment

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.altero.pugpigbolt.domain.BoltProperties
import com.altero.pugpigbolt.domain.Experiment
import com.altero.pugpigbolt.domain.ExperimentalConfig
import com.altero.pugpigbolt.domain.UpgradeCheck
import com.altero.pugpigbolt.domain.sortedExperimentNames
import com.altero.pugpigbolt.domain.selectExperimentVersion
import com.altero.pugpigbolt.domain.sortedExperimentBuckets
import com.altero.pugpigbolt.ui.settings.rememberBooleanAppStorage
import com.altero.pugpigbolt.ui.settings.rememberNullableStringAppStorage
import com.altero.pugpigbolt.ui.settings.rememberStringAppStorage

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ConfigurationModeScreen(properties: BoltProperties? = null, fetchFailed: Boolean = false, onRetry: () -> Unit = {}) {
    Scaffold(
        topBar = { TopAppBar(title = { Text("Configuration Mode") }) }
    ) { padding ->
        ConfigurationModeContent(
            properties = properties,
            fetchFailed = fetchFailed,
            onRetry = onRetry,
            modifier = Modifier.padding(padding)
        )
    }
}

@Composable
fun ConfigurationModeContent(
    properties: BoltProperties?,
    fetchFailed: Boolean = false,
    onRetry: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // These four state holders are keyed by fixed strings. Every row below reads and writes them
    // through .value, so a tap updates every radio button and the status text on the next
    // recomposition.
    val configurationMode = rememberBooleanAppStorage("com.altero.pugpigbolt.configurationmode", false)
    val experimentName = rememberNullableStringAppStorage("com.altero.pugpigbolt.experimentName", null)
    val experimentBucket = rememberNullableStringAppStorage("com.altero.pugpigbolt.experimentBucket", null)
    val adminCode = rememberStringAppStorage("com.altero.pugpigbolt.adminmodecode", "")
    // An empty admin code disables Reset, greys the experiment headings and disables every picker
    // row. The Retry button is not gated by it.
    val hasAdminCode = adminCode.value.isNotEmpty()

    LazyColumn(
        modifier = modifier.fillMaxSize(),
    ) {
        item {
            Column(modifier = Modifier.padding(16.dp)) {
                // Reset turns configuration mode off and clears both experiment choices. It is
                // shown even when properties is null, and then updateConfig does nothing, so only
                // the stored values change.
                Button(
                    onClick = {
                        configurationMode.value = false
                        experimentName.value = null
                        experimentBucket.value = null
                        updateConfig(properties)
                    },
                    enabled = hasAdminCode,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.error
                    ),
                ) {
                    Text("Reset")
                }
                // The status text is only shown while configuration mode is off. It names an
                // experiment only when both name and bucket are stored. After Reset both are null,
                // so it reads "Will use active config".
                if (!configurationMode.value) {
                    Spacer(modifier = Modifier.height(8.dp))
                    if (experimentName.value != null && experimentBucket.value != null) {
                        Column {
                            Text(
                                text = "Will use active experiment: ${experimentName.value}",
                                style = MaterialTheme.typography.bodySmall,
                            )
                            Text(
                                text = "Variant: ${experimentBucket.value}",
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    } else {
                        Text(
                            text = "Will use active config",
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
            HorizontalDivider()
        }
        // The LazyColumn gets a flat list of items: one heading item per experiment name, followed
        // by one item for each of its variants.
        if (properties != null) {
            item {
                PickerListItem(
                    label = "Configuration Mode",
                    selected = configurationMode.value && experimentName.value == null && experimentBucket.value == null,
                    enabled = hasAdminCode,
                    onClick = {
                        configurationMode.value = true
                        experimentName.value = null
                        experimentBucket.value = null
                        updateConfig(properties)
                    },
                )
            }
            properties.sortedExperimentNames.forEach { name ->
                item {
                    Text(
                        text = name,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                        color = if (hasAdminCode) MaterialTheme.colorScheme.primary else disabledContentColor(),
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
                properties.sortedExperimentBuckets(name).forEach { variant ->
                    item {
                        PickerListItem(
                            label = variant,
                            selected = configurationMode.value && experimentName.value == name && experimentBucket.value == variant,
                            enabled = hasAdminCode,
                            onClick = {
                                configurationMode.value = true
                                experimentName.value = name
                                experimentBucket.value = variant
                                updateConfig(properties)
                            },
                        )
                    }
                }
            }
        } else {
            item {
                Box(
                    modifier = Modifier.fillParentMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    if (fetchFailed) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("Couldn't load config and experiment properties.")
                            Text(
                                text = "Check your connection and admin code.",
                                style = MaterialTheme.typography.bodySmall
                            )
                            Spacer(modifier = Modifier.height(8.dp))
                            Button(onClick = onRetry) {
                                Text("Retry")
                            }
                        }
                    } else {
                        CircularProgressIndicator()
                    }
                }
            }
        }
    }
}

/**
 * A null properties makes this a no-op. Otherwise the version chosen by selectExperimentVersion on
 * the properties is handed to UpgradeCheck.updateConfigBundleIfNecessary.
 */
private fun updateConfig(properties: BoltProperties?) {
    properties?.let { UpgradeCheck.updateConfigBundleIfNecessary(it.selectExperimentVersion()) }
}

@Composable
private fun disabledContentColor(): Color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)

@Composable
private fun PickerListItem(
    label: String,
    selected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // The whole row carries the click handler. The RadioButton gets a null onClick, so it only
    // shows state and adds no second tap target. Color.Unspecified lets ListItem apply its default
    // headline colour when enabled.
    ListItem(
        headlineContent = {
            Text(
                text = label,
                color = if (enabled) Color.Unspecified else disabledContentColor(),
            )
        },
        modifier = Modifier.clickable(enabled = enabled, onClick = onClick),
        trailingContent = {
            RadioButton(selected = selected, onClick = null, enabled = enabled)
        },
    )
}

@Preview
@Composable
fun ConfigurationModeScreenPreview() {
    // Sample properties with two experiments of two variants each give the preview headings A and
    // B, each with its variant rows.
    ConfigurationModeScreen(
        properties = BoltProperties(
            latestVersion = 2,
            activeVersion = 1,
            activeExperiment = "B",
            experiments = mapOf(
                "A" to Experiment(mapOf(
                    "Aa" to ExperimentalConfig(version = 3),
                    "Ab" to ExperimentalConfig(version = 4),
                )),
                "B" to Experiment(mapOf(
                    "Bc" to ExperimentalConfig(version = 5),
                    "Bd" to ExperimentalConfig(version = 6),
                )),
            ),
        ),
    )
}
