/*
 * Holds the six optional arguments of the content group screen in one map keyed by argument name,
 * and moves them between a Bundle, a SavedStateHandle and a Builder. fromBundle and
 * fromSavedStateHandle put every key into the map, using null for an absent string and false for
 * an absent retainCarouselState. The Builder stores only the keys it is given. The getters read
 * the map and fall back to false for a missing flag. toBundle and toSavedStateHandle write all six
 * keys, and equals compares which keys are present as well as their values.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

/**
 * Arguments of content_group_fragment (action_global_content_group). Every one is optional: the
 * story json, the screen it was opened from, a content url, a feed id, the feed reference as its
 * bundle string, and whether the carousel state of an edition is kept (false unless set).
 */
public class ContentGroupFragmentArgs implements NavArgs {
  /**
   * Raw map from argument name to a String or a Boolean; the unchecked casts in the getters rely
   * on those being the only value types ever put in.
   */
  private final HashMap arguments = new HashMap();

  private ContentGroupFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private ContentGroupFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static ContentGroupFragmentArgs fromBundle(@NonNull Bundle bundle) {
    ContentGroupFragmentArgs __result = new ContentGroupFragmentArgs();
    // The class loader is set before any read, so the bundle unparcels with this app's loader.
    bundle.setClassLoader(ContentGroupFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("json")) {
      String json;
      json = bundle.getString("json");
      __result.arguments.put("json", json);
    } else {
      // An absent key is still stored, as null, so an object read from a bundle always has all six
      // keys present.
      __result.arguments.put("json", null);
    }
    if (bundle.containsKey("sourceScreen")) {
      String sourceScreen;
      sourceScreen = bundle.getString("sourceScreen");
      __result.arguments.put("sourceScreen", sourceScreen);
    } else {
      __result.arguments.put("sourceScreen", null);
    }
    if (bundle.containsKey("url")) {
      String url;
      url = bundle.getString("url");
      __result.arguments.put("url", url);
    } else {
      __result.arguments.put("url", null);
    }
    if (bundle.containsKey("feedId")) {
      String feedId;
      feedId = bundle.getString("feedId");
      __result.arguments.put("feedId", feedId);
    } else {
      __result.arguments.put("feedId", null);
    }
    if (bundle.containsKey("feedReference")) {
      String feedReference;
      feedReference = bundle.getString("feedReference");
      __result.arguments.put("feedReference", feedReference);
    } else {
      __result.arguments.put("feedReference", null);
    }
    if (bundle.containsKey("retainCarouselState")) {
      boolean retainCarouselState;
      retainCarouselState = bundle.getBoolean("retainCarouselState");
      __result.arguments.put("retainCarouselState", retainCarouselState);
    } else {
      // A missing flag becomes false, matching the default used by the getters and by toBundle.
      __result.arguments.put("retainCarouselState", false);
    }
    return __result;
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static ContentGroupFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    // Same defaults as fromBundle, with no class loader step, since the handle holds the values as
    // objects.
    ContentGroupFragmentArgs __result = new ContentGroupFragmentArgs();
    if (savedStateHandle.contains("json")) {
      String json;
      json = savedStateHandle.get("json");
      __result.arguments.put("json", json);
    } else {
      __result.arguments.put("json", null);
    }
    if (savedStateHandle.contains("sourceScreen")) {
      String sourceScreen;
      sourceScreen = savedStateHandle.get("sourceScreen");
      __result.arguments.put("sourceScreen", sourceScreen);
    } else {
      __result.arguments.put("sourceScreen", null);
    }
    if (savedStateHandle.contains("url")) {
      String url;
      url = savedStateHandle.get("url");
      __result.arguments.put("url", url);
    } else {
      __result.arguments.put("url", null);
    }
    if (savedStateHandle.contains("feedId")) {
      String feedId;
      feedId = savedStateHandle.get("feedId");
      __result.arguments.put("feedId", feedId);
    } else {
      __result.arguments.put("feedId", null);
    }
    if (savedStateHandle.contains("feedReference")) {
      String feedReference;
      feedReference = savedStateHandle.get("feedReference");
      __result.arguments.put("feedReference", feedReference);
    } else {
      __result.arguments.put("feedReference", null);
    }
    if (savedStateHandle.contains("retainCarouselState")) {
      Boolean retainCarouselState;
      retainCarouselState = savedStateHandle.get("retainCarouselState");
      // A key that is present but null is rejected because the argument is a primitive boolean,
      // and getRetainCarouselState would otherwise fail when it unboxes the value.
      if (retainCarouselState == null) {
        throw new IllegalArgumentException("Argument \"retainCarouselState\" of type boolean does not support null values");
      }
      __result.arguments.put("retainCarouselState", retainCarouselState);
    } else {
      __result.arguments.put("retainCarouselState", false);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public String getJson() {
    // Returns null both for a key that was never set and for one set to null; only equals tells
    // these apart.
    return (String) arguments.get("json");
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public String getSourceScreen() {
    return (String) arguments.get("sourceScreen");
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public String getUrl() {
    return (String) arguments.get("url");
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public String getFeedId() {
    return (String) arguments.get("feedId");
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public String getFeedReference() {
    return (String) arguments.get("feedReference");
  }

  @SuppressWarnings("unchecked")
  public boolean getRetainCarouselState() {
    // Falls back to false when the key was never set, as with a Builder that never called
    // setRetainCarouselState.
    if (!arguments.containsKey("retainCarouselState")) {
      return false;
    }
    return (boolean) arguments.get("retainCarouselState");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    // Every key is written, absent ones as null or false. So a bundle from arguments built with
    // only setUrl still carries json, feedId and the rest as explicit entries, and fromBundle then
    // sees all six keys.
    Bundle __result = new Bundle();
    if (arguments.containsKey("json")) {
      String json = (String) arguments.get("json");
      __result.putString("json", json);
    } else {
      __result.putString("json", null);
    }
    if (arguments.containsKey("sourceScreen")) {
      String sourceScreen = (String) arguments.get("sourceScreen");
      __result.putString("sourceScreen", sourceScreen);
    } else {
      __result.putString("sourceScreen", null);
    }
    if (arguments.containsKey("url")) {
      String url = (String) arguments.get("url");
      __result.putString("url", url);
    } else {
      __result.putString("url", null);
    }
    if (arguments.containsKey("feedId")) {
      String feedId = (String) arguments.get("feedId");
      __result.putString("feedId", feedId);
    } else {
      __result.putString("feedId", null);
    }
    if (arguments.containsKey("feedReference")) {
      String feedReference = (String) arguments.get("feedReference");
      __result.putString("feedReference", feedReference);
    } else {
      __result.putString("feedReference", null);
    }
    if (arguments.containsKey("retainCarouselState")) {
      boolean retainCarouselState = (boolean) arguments.get("retainCarouselState");
      __result.putBoolean("retainCarouselState", retainCarouselState);
    } else {
      __result.putBoolean("retainCarouselState", false);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    // Mirrors toBundle, writing all six keys into a new handle with the same null and false
    // defaults.
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("json")) {
      String json = (String) arguments.get("json");
      __result.set("json", json);
    } else {
      __result.set("json", null);
    }
    if (arguments.containsKey("sourceScreen")) {
      String sourceScreen = (String) arguments.get("sourceScreen");
      __result.set("sourceScreen", sourceScreen);
    } else {
      __result.set("sourceScreen", null);
    }
    if (arguments.containsKey("url")) {
      String url = (String) arguments.get("url");
      __result.set("url", url);
    } else {
      __result.set("url", null);
    }
    if (arguments.containsKey("feedId")) {
      String feedId = (String) arguments.get("feedId");
      __result.set("feedId", feedId);
    } else {
      __result.set("feedId", null);
    }
    if (arguments.containsKey("feedReference")) {
      String feedReference = (String) arguments.get("feedReference");
      __result.set("feedReference", feedReference);
    } else {
      __result.set("feedReference", null);
    }
    if (arguments.containsKey("retainCarouselState")) {
      boolean retainCarouselState = (boolean) arguments.get("retainCarouselState");
      __result.set("retainCarouselState", retainCarouselState);
    } else {
      __result.set("retainCarouselState", false);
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
    ContentGroupFragmentArgs that = (ContentGroupFragmentArgs) object;
    // Key presence counts as well as value. For example, new Builder().build() has no keys, while
    // fromBundle(new Bundle()) has all six set to null or false, so the two are not equal although
    // every getter returns the same thing.
    if (arguments.containsKey("json") != that.arguments.containsKey("json")) {
      return false;
    }
    if (getJson() != null ? !getJson().equals(that.getJson()) : that.getJson() != null) {
      return false;
    }
    if (arguments.containsKey("sourceScreen") != that.arguments.containsKey("sourceScreen")) {
      return false;
    }
    if (getSourceScreen() != null ? !getSourceScreen().equals(that.getSourceScreen()) : that.getSourceScreen() != null) {
      return false;
    }
    if (arguments.containsKey("url") != that.arguments.containsKey("url")) {
      return false;
    }
    if (getUrl() != null ? !getUrl().equals(that.getUrl()) : that.getUrl() != null) {
      return false;
    }
    if (arguments.containsKey("feedId") != that.arguments.containsKey("feedId")) {
      return false;
    }
    if (getFeedId() != null ? !getFeedId().equals(that.getFeedId()) : that.getFeedId() != null) {
      return false;
    }
    if (arguments.containsKey("feedReference") != that.arguments.containsKey("feedReference")) {
      return false;
    }
    if (getFeedReference() != null ? !getFeedReference().equals(that.getFeedReference()) : that.getFeedReference() != null) {
      return false;
    }
    if (arguments.containsKey("retainCarouselState") != that.arguments.containsKey("retainCarouselState")) {
      return false;
    }
    // The flag is compared by value through the getter once its presence is known to match on both
    // sides.
    if (getRetainCarouselState() != that.getRetainCarouselState()) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Uses only the getter values, not key presence, so the two objects in the equals example
    // share a hash. With every string null and the flag false, each of the six steps only
    // multiplies by 31, giving 31^6 = 887503681.
    int result = 1;
    result = 31 * result + (getJson() != null ? getJson().hashCode() : 0);
    result = 31 * result + (getSourceScreen() != null ? getSourceScreen().hashCode() : 0);
    result = 31 * result + (getUrl() != null ? getUrl().hashCode() : 0);
    result = 31 * result + (getFeedId() != null ? getFeedId().hashCode() : 0);
    result = 31 * result + (getFeedReference() != null ? getFeedReference().hashCode() : 0);
    result = 31 * result + (getRetainCarouselState() ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    // Absent keys print as null and false, so the text does not show whether a key was ever set.
    return "ContentGroupFragmentArgs{"
        + "json=" + getJson()
        + ", sourceScreen=" + getSourceScreen()
        + ", url=" + getUrl()
        + ", feedId=" + getFeedId()
        + ", feedReference=" + getFeedReference()
        + ", retainCarouselState=" + getRetainCarouselState()
        + "}";
  }

  /**
   * Starts either empty or from a copy of existing arguments; each setter stores its value, even
   * null, and returns the builder for chaining.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public Builder(@NonNull ContentGroupFragmentArgs original) {
      // Copies the original's map, including which keys are present, so building without further
      // changes gives arguments equal to the original.
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public Builder() {
    }

    @NonNull
    public ContentGroupFragmentArgs build() {
      // The constructor copies the map, so the builder can keep being changed and built again
      // without affecting this result.
      ContentGroupFragmentArgs result = new ContentGroupFragmentArgs(arguments);
      return result;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setJson(@Nullable String json) {
      // Storing null still marks the key as present, which equals treats differently from never
      // calling this setter.
      this.arguments.put("json", json);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setSourceScreen(@Nullable String sourceScreen) {
      this.arguments.put("sourceScreen", sourceScreen);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setUrl(@Nullable String url) {
      this.arguments.put("url", url);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setFeedId(@Nullable String feedId) {
      this.arguments.put("feedId", feedId);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setFeedReference(@Nullable String feedReference) {
      this.arguments.put("feedReference", feedReference);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setRetainCarouselState(boolean retainCarouselState) {
      // Stored boxed as a Boolean; this setter can only store true or false, never null.
      this.arguments.put("retainCarouselState", retainCarouselState);
      return this;
    }

    @SuppressWarnings({"unchecked","GetterOnBuilder"})
    @Nullable
    public String getJson() {
      // The builder's getters read its current map, so they reflect every setter called so far.
      return (String) arguments.get("json");
    }

    @SuppressWarnings({"unchecked","GetterOnBuilder"})
    @Nullable
    public String getSourceScreen() {
      return (String) arguments.get("sourceScreen");
    }

    @SuppressWarnings({"unchecked","GetterOnBuilder"})
    @Nullable
    public String getUrl() {
      return (String) arguments.get("url");
    }

    @SuppressWarnings({"unchecked","GetterOnBuilder"})
    @Nullable
    public String getFeedId() {
      return (String) arguments.get("feedId");
    }

    @SuppressWarnings({"unchecked","GetterOnBuilder"})
    @Nullable
    public String getFeedReference() {
      return (String) arguments.get("feedReference");
    }

    @SuppressWarnings({"unchecked","GetterOnBuilder"})
    public boolean getRetainCarouselState() {
      // Same false fallback as the outer getter, for a builder whose flag was never set.
      if (!arguments.containsKey("retainCarouselState")) {
        return false;
      }
      return (boolean) arguments.get("retainCarouselState");
    }
  }
}
