/*
 * Carries one required String argument, payload, for a navigation destination. fromBundle and
 * fromSavedStateHandle read it and throw when it is missing or null, the Builder sets it, and
 * toBundle and toSavedStateHandle write it back under the same key. Each way of making an instance
 * either stores a non-null payload or throws, so getPayload returns the stored string for any
 * instance. Equality and hash code depend only on that payload.
 */
package com.altero.pugpigaudio.ui.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

/**
 * Arguments of audio_actions_fragment (action_global_audio_actions): the audio payload JSON, required.
 */
public class AudioActionsFragmentArgs implements NavArgs {
  /**
   * Maps argument names to values; the only key ever stored is payload, holding a String.
   */
  private final HashMap arguments = new HashMap();

  private AudioActionsFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private AudioActionsFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static AudioActionsFragmentArgs fromBundle(@NonNull Bundle bundle) {
    AudioActionsFragmentArgs __result = new AudioActionsFragmentArgs();
    // Sets the loader the Bundle uses to unparcel its values before any value is read.
    bundle.setClassLoader(AudioActionsFragmentArgs.class.getClassLoader());
    // A missing key and a present null value fail with different messages; both throw rather than
    // returning arguments without a payload.
    if (bundle.containsKey("payload")) {
      String payload;
      payload = bundle.getString("payload");
      if (payload == null) {
        throw new IllegalArgumentException("Argument \"payload\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("payload", payload);
    } else {
      throw new IllegalArgumentException("Required argument \"payload\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static AudioActionsFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    AudioActionsFragmentArgs __result = new AudioActionsFragmentArgs();
    // Applies the same checks as fromBundle to the SavedStateHandle's stored values.
    if (savedStateHandle.contains("payload")) {
      String payload;
      payload = savedStateHandle.get("payload");
      if (payload == null) {
        throw new IllegalArgumentException("Argument \"payload\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("payload", payload);
    } else {
      throw new IllegalArgumentException("Required argument \"payload\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getPayload() {
    return (String) arguments.get("payload");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // Writes the payload under the same key that fromBundle reads, so a round trip gives an equal
    // instance.
    if (arguments.containsKey("payload")) {
      String payload = (String) arguments.get("payload");
      __result.putString("payload", payload);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("payload")) {
      String payload = (String) arguments.get("payload");
      __result.set("payload", payload);
    }
    return __result;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    AudioActionsFragmentArgs that = (AudioActionsFragmentArgs) object;
    // Compares whether the key is present first, then compares the payloads with a null-safe
    // equals.
    if (arguments.containsKey("payload") != that.arguments.containsKey("payload")) {
      return false;
    }
    if (getPayload() != null ? !getPayload().equals(that.getPayload()) : that.getPayload() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Equal payloads give equal hashes: the result is 31 plus the payload's hash, or 31 when the
    // payload is null.
    result = 31 * result + (getPayload() != null ? getPayload().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "AudioActionsFragmentArgs{"
        + "payload=" + getPayload()
        + "}";
  }

  public static final class Builder {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public Builder(@NonNull AudioActionsFragmentArgs original) {
      // Starts from a copy of an existing instance's arguments, so setPayload on this builder
      // leaves the original unchanged.
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public Builder(@NonNull String payload) {
      // @NonNull is only an annotation, so a Java caller can still pass null; that value is
      // rejected here.
      if (payload == null) {
        throw new IllegalArgumentException("Argument \"payload\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("payload", payload);
    }

    @NonNull
    public AudioActionsFragmentArgs build() {
      AudioActionsFragmentArgs result = new AudioActionsFragmentArgs(arguments);
      return result;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setPayload(@NonNull String payload) {
      if (payload == null) {
        throw new IllegalArgumentException("Argument \"payload\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("payload", payload);
      return this;
    }

    @SuppressWarnings({"unchecked","GetterOnBuilder"})
    @NonNull
    public String getPayload() {
      return (String) arguments.get("payload");
    }
  }
}
