/*
 * Moves the web content screen's arguments between a navigation Bundle or SavedStateHandle and
 * typed getters, all backed by one string-keyed HashMap. fromBundle and fromSavedStateHandle check
 * each key in a fixed order and throw IllegalArgumentException at the first required key that is
 * missing or null. They fill title and toolbarFont with null and isUnmanaged with false when those
 * keys are absent. toBundle and toSavedStateHandle write the map back out under the same keys, and
 * the Builder fills the same kind of map through its constructor and setters before build copies
 * it into a new instance. Every reader and writer repeats the key strings, so renaming a key means
 * changing it in each method.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import com.altero.pugpigbolt.domain.ThemeColor;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Arguments of web_content_fragment (action_global_web_content). The target uri, the deep link
 * source name, the analytics screen name and the three theme colours are required, in that order;
 * title and toolbarFont may be null, and isUnmanaged defaults to false.
 */
public class WebContentFragmentArgs implements NavArgs {
  /**
   * Holds one entry per argument, keyed by the argument name. Getters cast the stored Object back
   * to its type, so each key must only ever hold a value of the type its getter expects. Nothing
   * outside the class can reach the map, and the class has no setters, so an instance does not
   * change after it is built.
   */
  private final HashMap arguments = new HashMap();

  /**
   * Starts with an empty map for the two static readers, which fill it key by key.
   */
  private WebContentFragmentArgs() {
  }

  /**
   * Copies the Builder's map rather than sharing it, so setters called on the Builder after
   * build() do not change an instance already returned.
   */
  @SuppressWarnings("unchecked")
  private WebContentFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  /**
   * Reads all nine arguments from a Bundle and validates them as it goes. The six required keys
   * (targetUri, source, analyticsScreenName and the three colours) must each be present and
   * non-null, or the method throws. The three optional keys are always put into the result, so an
   * instance made here has all nine keys even when the Bundle had only the six required ones.
   */
  @NonNull
  @SuppressWarnings("unchecked")
  public static WebContentFragmentArgs fromBundle(@NonNull Bundle bundle) {
    WebContentFragmentArgs __result = new WebContentFragmentArgs();
    // Points the Bundle at this class's loader before any get call, so the Parcelable or
    // Serializable ThemeColor values can be rebuilt as the app's own class when the Bundle is
    // unmarshalled.
    bundle.setClassLoader(WebContentFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("targetUri")) {
      String targetUri;
      targetUri = bundle.getString("targetUri");
      if (targetUri == null) {
        throw new IllegalArgumentException("Argument \"targetUri\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("targetUri", targetUri);
    } else {
      throw new IllegalArgumentException("Required argument \"targetUri\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("source")) {
      String source;
      source = bundle.getString("source");
      if (source == null) {
        throw new IllegalArgumentException("Argument \"source\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("source", source);
    } else {
      throw new IllegalArgumentException("Required argument \"source\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("analyticsScreenName")) {
      String analyticsScreenName;
      analyticsScreenName = bundle.getString("analyticsScreenName");
      if (analyticsScreenName == null) {
        throw new IllegalArgumentException("Argument \"analyticsScreenName\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("analyticsScreenName", analyticsScreenName);
    } else {
      throw new IllegalArgumentException("Required argument \"analyticsScreenName\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("backgroundColour")) {
      ThemeColor backgroundColour;
      // Checks ThemeColor's type at runtime, before reading the value. If ThemeColor were neither
      // Parcelable nor Serializable, the method would throw UnsupportedOperationException instead
      // of trying the cast.
      if (Parcelable.class.isAssignableFrom(ThemeColor.class) || Serializable.class.isAssignableFrom(ThemeColor.class)) {
        backgroundColour = (ThemeColor) bundle.get("backgroundColour");
      } else {
        throw new UnsupportedOperationException(ThemeColor.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      // A key that is present but holds null is rejected just like a missing key. The only
      // difference is the wording of the exception message.
      if (backgroundColour == null) {
        throw new IllegalArgumentException("Argument \"backgroundColour\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("backgroundColour", backgroundColour);
    } else {
      throw new IllegalArgumentException("Required argument \"backgroundColour\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("toolbarTintColour")) {
      ThemeColor toolbarTintColour;
      if (Parcelable.class.isAssignableFrom(ThemeColor.class) || Serializable.class.isAssignableFrom(ThemeColor.class)) {
        toolbarTintColour = (ThemeColor) bundle.get("toolbarTintColour");
      } else {
        throw new UnsupportedOperationException(ThemeColor.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      if (toolbarTintColour == null) {
        throw new IllegalArgumentException("Argument \"toolbarTintColour\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("toolbarTintColour", toolbarTintColour);
    } else {
      throw new IllegalArgumentException("Required argument \"toolbarTintColour\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("toolbarBackgroundColour")) {
      ThemeColor toolbarBackgroundColour;
      if (Parcelable.class.isAssignableFrom(ThemeColor.class) || Serializable.class.isAssignableFrom(ThemeColor.class)) {
        toolbarBackgroundColour = (ThemeColor) bundle.get("toolbarBackgroundColour");
      } else {
        throw new UnsupportedOperationException(ThemeColor.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      if (toolbarBackgroundColour == null) {
        throw new IllegalArgumentException("Argument \"toolbarBackgroundColour\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("toolbarBackgroundColour", toolbarBackgroundColour);
    } else {
      throw new IllegalArgumentException("Required argument \"toolbarBackgroundColour\" is missing and does not have an android:defaultValue");
    }
    // title has no null check. A key that is present but null and a key that is absent both end up
    // as a stored null.
    if (bundle.containsKey("title")) {
      String title;
      title = bundle.getString("title");
      __result.arguments.put("title", title);
    } else {
      __result.arguments.put("title", null);
    }
    if (bundle.containsKey("toolbarFont")) {
      String toolbarFont;
      toolbarFont = bundle.getString("toolbarFont");
      __result.arguments.put("toolbarFont", toolbarFont);
    } else {
      __result.arguments.put("toolbarFont", null);
    }
    // Bundle.getBoolean returns a primitive, so no null check is possible here, unlike the Boolean
    // read in fromSavedStateHandle.
    if (bundle.containsKey("isUnmanaged")) {
      boolean isUnmanaged;
      isUnmanaged = bundle.getBoolean("isUnmanaged");
      __result.arguments.put("isUnmanaged", isUnmanaged);
    } else {
      __result.arguments.put("isUnmanaged", false);
    }
    return __result;
  }

  /**
   * Gives the same result and throws the same exceptions as fromBundle, but reads from a
   * SavedStateHandle. contains is checked before each get because get returns null both for an
   * absent key and for a stored null, and the two cases are handled differently.
   */
  @NonNull
  @SuppressWarnings("unchecked")
  public static WebContentFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    WebContentFragmentArgs __result = new WebContentFragmentArgs();
    if (savedStateHandle.contains("targetUri")) {
      String targetUri;
      targetUri = savedStateHandle.get("targetUri");
      if (targetUri == null) {
        throw new IllegalArgumentException("Argument \"targetUri\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("targetUri", targetUri);
    } else {
      throw new IllegalArgumentException("Required argument \"targetUri\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("source")) {
      String source;
      source = savedStateHandle.get("source");
      if (source == null) {
        throw new IllegalArgumentException("Argument \"source\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("source", source);
    } else {
      throw new IllegalArgumentException("Required argument \"source\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("analyticsScreenName")) {
      String analyticsScreenName;
      analyticsScreenName = savedStateHandle.get("analyticsScreenName");
      if (analyticsScreenName == null) {
        throw new IllegalArgumentException("Argument \"analyticsScreenName\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("analyticsScreenName", analyticsScreenName);
    } else {
      throw new IllegalArgumentException("Required argument \"analyticsScreenName\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("backgroundColour")) {
      ThemeColor backgroundColour;
      // The same runtime type check as in fromBundle, applied before casting the handle's Object
      // to ThemeColor.
      if (Parcelable.class.isAssignableFrom(ThemeColor.class) || Serializable.class.isAssignableFrom(ThemeColor.class)) {
        backgroundColour = (ThemeColor) savedStateHandle.get("backgroundColour");
      } else {
        throw new UnsupportedOperationException(ThemeColor.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      if (backgroundColour == null) {
        throw new IllegalArgumentException("Argument \"backgroundColour\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("backgroundColour", backgroundColour);
    } else {
      throw new IllegalArgumentException("Required argument \"backgroundColour\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("toolbarTintColour")) {
      ThemeColor toolbarTintColour;
      if (Parcelable.class.isAssignableFrom(ThemeColor.class) || Serializable.class.isAssignableFrom(ThemeColor.class)) {
        toolbarTintColour = (ThemeColor) savedStateHandle.get("toolbarTintColour");
      } else {
        throw new UnsupportedOperationException(ThemeColor.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      if (toolbarTintColour == null) {
        throw new IllegalArgumentException("Argument \"toolbarTintColour\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("toolbarTintColour", toolbarTintColour);
    } else {
      throw new IllegalArgumentException("Required argument \"toolbarTintColour\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("toolbarBackgroundColour")) {
      ThemeColor toolbarBackgroundColour;
      if (Parcelable.class.isAssignableFrom(ThemeColor.class) || Serializable.class.isAssignableFrom(ThemeColor.class)) {
        toolbarBackgroundColour = (ThemeColor) savedStateHandle.get("toolbarBackgroundColour");
      } else {
        throw new UnsupportedOperationException(ThemeColor.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      if (toolbarBackgroundColour == null) {
        throw new IllegalArgumentException("Argument \"toolbarBackgroundColour\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("toolbarBackgroundColour", toolbarBackgroundColour);
    } else {
      throw new IllegalArgumentException("Required argument \"toolbarBackgroundColour\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("title")) {
      String title;
      title = savedStateHandle.get("title");
      __result.arguments.put("title", title);
    } else {
      __result.arguments.put("title", null);
    }
    if (savedStateHandle.contains("toolbarFont")) {
      String toolbarFont;
      toolbarFont = savedStateHandle.get("toolbarFont");
      __result.arguments.put("toolbarFont", toolbarFont);
    } else {
      __result.arguments.put("toolbarFont", null);
    }
    // The value is read as a Boolean rather than a boolean, so that a stored null can be detected
    // and rejected. Unboxing a null into a primitive would throw NullPointerException before any
    // check could run.
    if (savedStateHandle.contains("isUnmanaged")) {
      Boolean isUnmanaged;
      isUnmanaged = savedStateHandle.get("isUnmanaged");
      if (isUnmanaged == null) {
        throw new IllegalArgumentException("Argument \"isUnmanaged\" of type boolean does not support null values");
      }
      __result.arguments.put("isUnmanaged", isUnmanaged);
    } else {
      __result.arguments.put("isUnmanaged", false);
    }
    return __result;
  }

  /**
   * The required getters do no presence check. Every shown way of building an instance puts these
   * six keys, so in practice they return non-null.
   */
  @SuppressWarnings("unchecked")
  @NonNull
  public String getTargetUri() {
    return (String) arguments.get("targetUri");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getSource() {
    return (String) arguments.get("source");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getAnalyticsScreenName() {
    return (String) arguments.get("analyticsScreenName");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public ThemeColor getBackgroundColour() {
    return (ThemeColor) arguments.get("backgroundColour");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public ThemeColor getToolbarTintColour() {
    return (ThemeColor) arguments.get("toolbarTintColour");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public ThemeColor getToolbarBackgroundColour() {
    return (ThemeColor) arguments.get("toolbarBackgroundColour");
  }

  /**
   * Returns null both when title was never set and when it was set to null. The two cases can only
   * be told apart through equals.
   */
  @SuppressWarnings("unchecked")
  @Nullable
  public String getTitle() {
    return (String) arguments.get("title");
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public String getToolbarFont() {
    return (String) arguments.get("toolbarFont");
  }

  /**
   * Returns false when the key is absent. This covers Builder-made instances on which
   * setIsUnmanaged was never called, and it avoids unboxing a missing value.
   */
  @SuppressWarnings("unchecked")
  public boolean getIsUnmanaged() {
    if (!arguments.containsKey("isUnmanaged")) {
      return false;
    }
    return (boolean) arguments.get("isUnmanaged");
  }

  /**
   * Writes the required keys only when they are present. The optional keys are always written,
   * falling back to null or false, so a Bundle from this method always holds title, toolbarFont
   * and isUnmanaged and reads back through fromBundle without hitting any default branch.
   */
  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("targetUri")) {
      String targetUri = (String) arguments.get("targetUri");
      __result.putString("targetUri", targetUri);
    }
    if (arguments.containsKey("source")) {
      String source = (String) arguments.get("source");
      __result.putString("source", source);
    }
    if (arguments.containsKey("analyticsScreenName")) {
      String analyticsScreenName = (String) arguments.get("analyticsScreenName");
      __result.putString("analyticsScreenName", analyticsScreenName);
    }
    if (arguments.containsKey("backgroundColour")) {
      ThemeColor backgroundColour = (ThemeColor) arguments.get("backgroundColour");
      // A null colour takes the putParcelable branch, because casting null succeeds for any type.
      // Otherwise the value is written as Parcelable when ThemeColor implements it, and as
      // Serializable only when it does not.
      if (Parcelable.class.isAssignableFrom(ThemeColor.class) || backgroundColour == null) {
        __result.putParcelable("backgroundColour", Parcelable.class.cast(backgroundColour));
      } else if (Serializable.class.isAssignableFrom(ThemeColor.class)) {
        __result.putSerializable("backgroundColour", Serializable.class.cast(backgroundColour));
      } else {
        throw new UnsupportedOperationException(ThemeColor.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    if (arguments.containsKey("toolbarTintColour")) {
      ThemeColor toolbarTintColour = (ThemeColor) arguments.get("toolbarTintColour");
      if (Parcelable.class.isAssignableFrom(ThemeColor.class) || toolbarTintColour == null) {
        __result.putParcelable("toolbarTintColour", Parcelable.class.cast(toolbarTintColour));
      } else if (Serializable.class.isAssignableFrom(ThemeColor.class)) {
        __result.putSerializable("toolbarTintColour", Serializable.class.cast(toolbarTintColour));
      } else {
        throw new UnsupportedOperationException(ThemeColor.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    if (arguments.containsKey("toolbarBackgroundColour")) {
      ThemeColor toolbarBackgroundColour = (ThemeColor) arguments.get("toolbarBackgroundColour");
      if (Parcelable.class.isAssignableFrom(ThemeColor.class) || toolbarBackgroundColour == null) {
        __result.putParcelable("toolbarBackgroundColour", Parcelable.class.cast(toolbarBackgroundColour));
      } else if (Serializable.class.isAssignableFrom(ThemeColor.class)) {
        __result.putSerializable("toolbarBackgroundColour", Serializable.class.cast(toolbarBackgroundColour));
      } else {
        throw new UnsupportedOperationException(ThemeColor.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    // When title is absent, an explicit null is still written. Later containsKey("title") checks
    // on the Bundle therefore return true.
    if (arguments.containsKey("title")) {
      String title = (String) arguments.get("title");
      __result.putString("title", title);
    } else {
      __result.putString("title", null);
    }
    if (arguments.containsKey("toolbarFont")) {
      String toolbarFont = (String) arguments.get("toolbarFont");
      __result.putString("toolbarFont", toolbarFont);
    } else {
      __result.putString("toolbarFont", null);
    }
    if (arguments.containsKey("isUnmanaged")) {
      boolean isUnmanaged = (boolean) arguments.get("isUnmanaged");
      __result.putBoolean("isUnmanaged", isUnmanaged);
    } else {
      __result.putBoolean("isUnmanaged", false);
    }
    return __result;
  }

  /**
   * Mirrors toBundle key for key, but stores into a new SavedStateHandle with set. A colour is
   * cast to Parcelable or Serializable before storing, and the optional keys get their null or
   * false defaults.
   */
  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("targetUri")) {
      String targetUri = (String) arguments.get("targetUri");
      __result.set("targetUri", targetUri);
    }
    if (arguments.containsKey("source")) {
      String source = (String) arguments.get("source");
      __result.set("source", source);
    }
    if (arguments.containsKey("analyticsScreenName")) {
      String analyticsScreenName = (String) arguments.get("analyticsScreenName");
      __result.set("analyticsScreenName", analyticsScreenName);
    }
    if (arguments.containsKey("backgroundColour")) {
      ThemeColor backgroundColour = (ThemeColor) arguments.get("backgroundColour");
      // Same branch order as in toBundle. Because set takes any Object, the cast here only checks
      // that the colour is of the chosen interface.
      if (Parcelable.class.isAssignableFrom(ThemeColor.class) || backgroundColour == null) {
        __result.set("backgroundColour", Parcelable.class.cast(backgroundColour));
      } else if (Serializable.class.isAssignableFrom(ThemeColor.class)) {
        __result.set("backgroundColour", Serializable.class.cast(backgroundColour));
      } else {
        throw new UnsupportedOperationException(ThemeColor.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    if (arguments.containsKey("toolbarTintColour")) {
      ThemeColor toolbarTintColour = (ThemeColor) arguments.get("toolbarTintColour");
      if (Parcelable.class.isAssignableFrom(ThemeColor.class) || toolbarTintColour == null) {
        __result.set("toolbarTintColour", Parcelable.class.cast(toolbarTintColour));
      } else if (Serializable.class.isAssignableFrom(ThemeColor.class)) {
        __result.set("toolbarTintColour", Serializable.class.cast(toolbarTintColour));
      } else {
        throw new UnsupportedOperationException(ThemeColor.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    if (arguments.containsKey("toolbarBackgroundColour")) {
      ThemeColor toolbarBackgroundColour = (ThemeColor) arguments.get("toolbarBackgroundColour");
      if (Parcelable.class.isAssignableFrom(ThemeColor.class) || toolbarBackgroundColour == null) {
        __result.set("toolbarBackgroundColour", Parcelable.class.cast(toolbarBackgroundColour));
      } else if (Serializable.class.isAssignableFrom(ThemeColor.class)) {
        __result.set("toolbarBackgroundColour", Serializable.class.cast(toolbarBackgroundColour));
      } else {
        throw new UnsupportedOperationException(ThemeColor.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    }
    if (arguments.containsKey("title")) {
      String title = (String) arguments.get("title");
      __result.set("title", title);
    } else {
      __result.set("title", null);
    }
    if (arguments.containsKey("toolbarFont")) {
      String toolbarFont = (String) arguments.get("toolbarFont");
      __result.set("toolbarFont", toolbarFont);
    } else {
      __result.set("toolbarFont", null);
    }
    if (arguments.containsKey("isUnmanaged")) {
      boolean isUnmanaged = (boolean) arguments.get("isUnmanaged");
      __result.set("isUnmanaged", isUnmanaged);
    } else {
      __result.set("isUnmanaged", false);
    }
    return __result;
  }

  /**
   * Compares both whether each key is present and each value, in declaration order, and returns
   * false at the first difference. For example, an instance from the Builder with no setTitle call
   * has no title key. An instance from fromBundle always has one, even if its value is null. So
   * those two instances are not equal even though both getTitle() calls return null.
   */
  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    WebContentFragmentArgs that = (WebContentFragmentArgs) object;
    // Comparing key presence first keeps an absent key and a key explicitly set to null (or false,
    // for isUnmanaged) distinct. The getters alone return the same value for both.
    if (arguments.containsKey("targetUri") != that.arguments.containsKey("targetUri")) {
      return false;
    }
    if (getTargetUri() != null ? !getTargetUri().equals(that.getTargetUri()) : that.getTargetUri() != null) {
      return false;
    }
    if (arguments.containsKey("source") != that.arguments.containsKey("source")) {
      return false;
    }
    if (getSource() != null ? !getSource().equals(that.getSource()) : that.getSource() != null) {
      return false;
    }
    if (arguments.containsKey("analyticsScreenName") != that.arguments.containsKey("analyticsScreenName")) {
      return false;
    }
    if (getAnalyticsScreenName() != null ? !getAnalyticsScreenName().equals(that.getAnalyticsScreenName()) : that.getAnalyticsScreenName() != null) {
      return false;
    }
    if (arguments.containsKey("backgroundColour") != that.arguments.containsKey("backgroundColour")) {
      return false;
    }
    if (getBackgroundColour() != null ? !getBackgroundColour().equals(that.getBackgroundColour()) : that.getBackgroundColour() != null) {
      return false;
    }
    if (arguments.containsKey("toolbarTintColour") != that.arguments.containsKey("toolbarTintColour")) {
      return false;
    }
    if (getToolbarTintColour() != null ? !getToolbarTintColour().equals(that.getToolbarTintColour()) : that.getToolbarTintColour() != null) {
      return false;
    }
    if (arguments.containsKey("toolbarBackgroundColour") != that.arguments.containsKey("toolbarBackgroundColour")) {
      return false;
    }
    if (getToolbarBackgroundColour() != null ? !getToolbarBackgroundColour().equals(that.getToolbarBackgroundColour()) : that.getToolbarBackgroundColour() != null) {
      return false;
    }
    if (arguments.containsKey("title") != that.arguments.containsKey("title")) {
      return false;
    }
    if (getTitle() != null ? !getTitle().equals(that.getTitle()) : that.getTitle() != null) {
      return false;
    }
    if (arguments.containsKey("toolbarFont") != that.arguments.containsKey("toolbarFont")) {
      return false;
    }
    if (getToolbarFont() != null ? !getToolbarFont().equals(that.getToolbarFont()) : that.getToolbarFont() != null) {
      return false;
    }
    // getIsUnmanaged maps an absent key to false, so the presence check above is the only thing
    // that separates an absent key from an explicit false.
    if (arguments.containsKey("isUnmanaged") != that.arguments.containsKey("isUnmanaged")) {
      return false;
    }
    if (getIsUnmanaged() != that.getIsUnmanaged()) {
      return false;
    }
    return true;
  }

  /**
   * Folds each getter's value into a running result with the usual multiply-by-31 step, using 0
   * for null. Key presence is ignored, so instances that differ only in presence get the same
   * hash. This keeps hashCode consistent with the stricter equals.
   */
  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + (getTargetUri() != null ? getTargetUri().hashCode() : 0);
    result = 31 * result + (getSource() != null ? getSource().hashCode() : 0);
    result = 31 * result + (getAnalyticsScreenName() != null ? getAnalyticsScreenName().hashCode() : 0);
    result = 31 * result + (getBackgroundColour() != null ? getBackgroundColour().hashCode() : 0);
    result = 31 * result + (getToolbarTintColour() != null ? getToolbarTintColour().hashCode() : 0);
    result = 31 * result + (getToolbarBackgroundColour() != null ? getToolbarBackgroundColour().hashCode() : 0);
    result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
    result = 31 * result + (getToolbarFont() != null ? getToolbarFont().hashCode() : 0);
    // The boolean adds 1 or 0 in the final step. For example, if the eight earlier steps give r,
    // the result is 31*r + 1 when isUnmanaged is true and 31*r when it is false.
    result = 31 * result + (getIsUnmanaged() ? 1 : 0);
    return result;
  }

  /**
   * Prints through the getters, so an absent title, toolbarFont or isUnmanaged shows as null, null
   * and false. The output cannot tell an absent key from one holding those values.
   */
  @Override
  public String toString() {
    return "WebContentFragmentArgs{"
        + "targetUri=" + getTargetUri()
        + ", source=" + getSource()
        + ", analyticsScreenName=" + getAnalyticsScreenName()
        + ", backgroundColour=" + getBackgroundColour()
        + ", toolbarTintColour=" + getToolbarTintColour()
        + ", toolbarBackgroundColour=" + getToolbarBackgroundColour()
        + ", title=" + getTitle()
        + ", toolbarFont=" + getToolbarFont()
        + ", isUnmanaged=" + getIsUnmanaged()
        + "}";
  }

  /**
   * Collects arguments in its own map until build() copies them into an instance. Only the six
   * required keys are set by the main constructor, and the optional ones appear in the map only
   * once their setters are called.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * Copies the original's entries into the Builder's own map. Changes made through the setters
     * therefore do not affect the original instance, although the ThemeColor objects themselves
     * are shared.
     */
    @SuppressWarnings("unchecked")
    public Builder(@NonNull WebContentFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public Builder(
      @NonNull String targetUri,
      @NonNull String source,
      @NonNull String analyticsScreenName,
      @NonNull ThemeColor backgroundColour,
      @NonNull ThemeColor toolbarTintColour,
      @NonNull ThemeColor toolbarBackgroundColour) {
      if (targetUri == null) {
        throw new IllegalArgumentException("Argument \"targetUri\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("targetUri", targetUri);
      if (source == null) {
        throw new IllegalArgumentException("Argument \"source\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("source", source);
      if (analyticsScreenName == null) {
        throw new IllegalArgumentException("Argument \"analyticsScreenName\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("analyticsScreenName", analyticsScreenName);
      if (backgroundColour == null) {
        throw new IllegalArgumentException("Argument \"backgroundColour\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("backgroundColour", backgroundColour);
      if (toolbarTintColour == null) {
        throw new IllegalArgumentException("Argument \"toolbarTintColour\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("toolbarTintColour", toolbarTintColour);
      if (toolbarBackgroundColour == null) {
        throw new IllegalArgumentException("Argument \"toolbarBackgroundColour\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("toolbarBackgroundColour", toolbarBackgroundColour);
    }

    /**
     * Each call returns a new instance with a copy of the current map, so a single Builder can
     * produce several independent argument sets.
     */
    @NonNull
    public WebContentFragmentArgs build() {
      WebContentFragmentArgs result = new WebContentFragmentArgs(arguments);
      return result;
    }

    /**
     * The setters for required arguments reject null with the same message that fromBundle uses. A
     * required key therefore never holds null through any shown path.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setTargetUri(@NonNull String targetUri) {
      if (targetUri == null) {
        throw new IllegalArgumentException("Argument \"targetUri\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("targetUri", targetUri);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setSource(@NonNull String source) {
      if (source == null) {
        throw new IllegalArgumentException("Argument \"source\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("source", source);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setAnalyticsScreenName(@NonNull String analyticsScreenName) {
      if (analyticsScreenName == null) {
        throw new IllegalArgumentException("Argument \"analyticsScreenName\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("analyticsScreenName", analyticsScreenName);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setBackgroundColour(@NonNull ThemeColor backgroundColour) {
      if (backgroundColour == null) {
        throw new IllegalArgumentException("Argument \"backgroundColour\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("backgroundColour", backgroundColour);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setToolbarTintColour(@NonNull ThemeColor toolbarTintColour) {
      if (toolbarTintColour == null) {
        throw new IllegalArgumentException("Argument \"toolbarTintColour\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("toolbarTintColour", toolbarTintColour);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setToolbarBackgroundColour(@NonNull ThemeColor toolbarBackgroundColour) {
      if (toolbarBackgroundColour == null) {
        throw new IllegalArgumentException("Argument \"toolbarBackgroundColour\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("toolbarBackgroundColour", toolbarBackgroundColour);
      return this;
    }

    /**
     * Accepts null and stores it as a present key. For equals, this is not the same as never
     * calling setTitle.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setTitle(@Nullable String title) {
      this.arguments.put("title", title);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setToolbarFont(@Nullable String toolbarFont) {
      this.arguments.put("toolbarFont", toolbarFont);
      return this;
    }

    /**
     * Stores the boxed Boolean. Getters and writers later unbox it with a (boolean) cast.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setIsUnmanaged(boolean isUnmanaged) {
      this.arguments.put("isUnmanaged", isUnmanaged);
      return this;
    }

    /**
     * The Builder's getters read the map as it is now, so they reflect any setter calls made since
     * construction.
     */
    @SuppressWarnings({"unchecked","GetterOnBuilder"})
    @NonNull
    public String getTargetUri() {
      return (String) arguments.get("targetUri");
    }

    @SuppressWarnings({"unchecked","GetterOnBuilder"})
    @NonNull
    public String getSource() {
      return (String) arguments.get("source");
    }

    @SuppressWarnings({"unchecked","GetterOnBuilder"})
    @NonNull
    public String getAnalyticsScreenName() {
      return (String) arguments.get("analyticsScreenName");
    }

    @SuppressWarnings({"unchecked","GetterOnBuilder"})
    @NonNull
    public ThemeColor getBackgroundColour() {
      return (ThemeColor) arguments.get("backgroundColour");
    }

    @SuppressWarnings({"unchecked","GetterOnBuilder"})
    @NonNull
    public ThemeColor getToolbarTintColour() {
      return (ThemeColor) arguments.get("toolbarTintColour");
    }

    @SuppressWarnings({"unchecked","GetterOnBuilder"})
    @NonNull
    public ThemeColor getToolbarBackgroundColour() {
      return (ThemeColor) arguments.get("toolbarBackgroundColour");
    }

    @SuppressWarnings({"unchecked","GetterOnBuilder"})
    @Nullable
    public String getTitle() {
      return (String) arguments.get("title");
    }

    @SuppressWarnings({"unchecked","GetterOnBuilder"})
    @Nullable
    public String getToolbarFont() {
      return (String) arguments.get("toolbarFont");
    }

    /**
     * Like the instance getter, returns false until setIsUnmanaged has been called.
     */
    @SuppressWarnings({"unchecked","GetterOnBuilder"})
    public boolean getIsUnmanaged() {
      if (!arguments.containsKey("isUnmanaged")) {
        return false;
      }
      return (boolean) arguments.get("isUnmanaged");
    }
  }
}
