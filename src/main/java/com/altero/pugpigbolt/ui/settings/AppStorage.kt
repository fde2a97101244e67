/*
 * Keeps a Compose MutableState in sync with one SharedPreferences key. Each typed public function
 * builds a reader and a writer lambda for its value type and hands them to the shared generic
 * helper. The helper loads the stored value into inner state and listens for changes to that key
 * made elsewhere. It returns a wrapper whose setter updates the state at once and then writes
 * through to preferences.
 */
package com.altero.pugpigbolt.ui.settings

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

/**
 * Convenience Composable to hold a saved value synced with `SharedPreferences`
 */
@Composable
fun rememberStringAppStorage(
  key: String,
  defaultValue: String,
  sharedPreferencesName: String = "BoltUserDefaults"
): MutableState<String> {
  // The elvis operator falls back to defaultValue when getString yields null even though a default
  // was passed, so callers always get a non-null String.
  val getValue: (SharedPreferences) -> String = remember(key, defaultValue) {
    { prefs -> prefs.getString(key, defaultValue) ?: defaultValue }
  }
  // Keyed only on key because the writer never uses defaultValue.
  val setValue: (SharedPreferences.Editor, String) -> Unit = remember(key) {
    { editor, newValue -> editor.putString(key, newValue) }
  }
  return rememberAppStorageInternal(key, sharedPreferencesName, getValue, setValue)
}

/**
 * Convenience Composable to hold a saved value synced with `SharedPreferences`
 */
@Composable
fun rememberBooleanAppStorage(
  key: String,
  defaultValue: Boolean,
  sharedPreferencesName: String = "BoltUserDefaults"
): MutableState<Boolean> {
  val getValue: (SharedPreferences) -> Boolean = remember(key, defaultValue) {
    { prefs -> prefs.getBoolean(key, defaultValue) }
  }
  val setValue: (SharedPreferences.Editor, Boolean) -> Unit = remember(key) {
    { editor, newValue -> editor.putBoolean(key, newValue) }
  }
  return rememberAppStorageInternal(key, sharedPreferencesName, getValue, setValue)
}

/**
 * Convenience Composable to hold a saved value synced with `SharedPreferences`
 */
@Composable
fun rememberNullableStringAppStorage(
  key: String,
  defaultValue: String?,
  sharedPreferencesName: String = "BoltUserDefaults"
): MutableState<String?> {
  // An absent key yields defaultValue, which may itself be null, so the state type stays String?.
  val getValue: (SharedPreferences) -> String? = remember(key, defaultValue) {
    { prefs -> prefs.getString(key, defaultValue) }
  }
  val setValue: (SharedPreferences.Editor, String?) -> Unit = remember(key) {
    { editor, newValue -> editor.putString(key, newValue) }
  }
  return rememberAppStorageInternal(key, sharedPreferencesName, getValue, setValue)
}

@Composable
private fun <T> rememberAppStorageInternal(
  key: String,
  sharedPreferencesName: String,
  getValue: (SharedPreferences) -> T,
  setValue: (SharedPreferences.Editor, T) -> Unit
): MutableState<T> {
  // Every key in the same named file shares this one SharedPreferences instance.
  val prefs = rememberPreferences(sharedPreferencesName)

  // Create an internal state object which init to the stored value
  val innerState = remember(key, prefs) { mutableStateOf(getValue(prefs)) }

  // Wire up the preference change notification to update the state when it changes
  DisposableEffect(key, prefs) {
    // The listener is called for every key in the file, so the check below ignores all but this
    // one.
    val listener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPrefs, changedKey ->
      if (changedKey == key) {
        innerState.value = getValue(sharedPrefs)
      }
    }
    prefs.registerOnSharedPreferenceChangeListener(listener)
    // Unregistering on dispose, or when key or prefs change, stops a state that has left
    // composition from still being updated.
    onDispose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
  }

  return remember(innerState) {
    // Only value is overridden; the other MutableState members go straight to innerState, so
    // readers observe the same snapshot state.
    object : MutableState<T> by innerState {
      override var value: T
        get() = innerState.value
        set(newValue) {
          // Update the value in the underlying state right away.
          innerState.value = newValue

          // Persist the new value in `SharedPreferences` as well.
          val edit = prefs.edit()
          setValue(edit, newValue)
          // apply() writes to disk in the background. The listener then fires for this key and
          // re-reads the value just set, so the state does not change.
          edit.apply()
        }
    }
  }
}

@Composable
private fun rememberPreferences(name: String): SharedPreferences {
  val context = LocalContext.current
  // The lookup runs once and is then reused across recompositions.
  return remember { context.getSharedPreferences(name, Context.MODE_PRIVATE) }
}
