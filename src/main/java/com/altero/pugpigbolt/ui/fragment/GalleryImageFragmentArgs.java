/*
 * Carries the four optional string arguments of one gallery image page between a Bundle, a
 * SavedStateHandle and code that builds them. fromBundle and fromSavedStateHandle fill a private
 * map and put null for each missing key, so instances made that way always hold all four keys;
 * Builder instances hold only the keys that were set. The getters read that map, and toBundle and
 * toSavedStateHandle write all four keys back, with null for any absent one. equals checks both
 * whether a key is present and its value, while hashCode and toString look only at values.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

/**
 * Arguments of gallery_image_fragment, one page of the image gallery: the image url, its caption,
 * copyright line and count label. All are optional and null when absent.
 */
public class GalleryImageFragmentArgs implements NavArgs {
  /**
   * A raw map from argument name to String value; whether a key is present matters to equals even
   * when its value is null.
   */
  private final HashMap arguments = new HashMap();

  /**
   * Instances come only from fromBundle, fromSavedStateHandle or Builder.build.
   */
  private GalleryImageFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private GalleryImageFragmentArgs(HashMap argumentsMap) {
    // This copies the builder's entries, so changing the builder after build leaves this instance
    // unchanged.
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static GalleryImageFragmentArgs fromBundle(@NonNull Bundle bundle) {
    GalleryImageFragmentArgs __result = new GalleryImageFragmentArgs();
    // The class loader is set on the bundle before any value is read from it.
    bundle.setClassLoader(GalleryImageFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("url")) {
      String url;
      url = bundle.getString("url");
      __result.arguments.put("url", url);
    } else {
      // A missing key is stored as null rather than left out, so it counts as present in equals.
      __result.arguments.put("url", null);
    }
    if (bundle.containsKey("caption")) {
      String caption;
      caption = bundle.getString("caption");
      __result.arguments.put("caption", caption);
    } else {
      __result.arguments.put("caption", null);
    }
    if (bundle.containsKey("copyRightMessage")) {
      String copyRightMessage;
      copyRightMessage = bundle.getString("copyRightMessage");
      __result.arguments.put("copyRightMessage", copyRightMessage);
    } else {
      __result.arguments.put("copyRightMessage", null);
    }
    if (bundle.containsKey("countMessage")) {
      String countMessage;
      countMessage = bundle.getString("countMessage");
      __result.arguments.put("countMessage", countMessage);
    } else {
      __result.arguments.put("countMessage", null);
    }
    return __result;
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static GalleryImageFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    GalleryImageFragmentArgs __result = new GalleryImageFragmentArgs();
    // The same rule as fromBundle applies: each of the four keys ends up present, with null when
    // the handle lacks it.
    if (savedStateHandle.contains("url")) {
      String url;
      url = savedStateHandle.get("url");
      __result.arguments.put("url", url);
    } else {
      __result.arguments.put("url", null);
    }
    if (savedStateHandle.contains("caption")) {
      String caption;
      caption = savedStateHandle.get("caption");
      __result.arguments.put("caption", caption);
    } else {
      __result.arguments.put("caption", null);
    }
    if (savedStateHandle.contains("copyRightMessage")) {
      String copyRightMessage;
      copyRightMessage = savedStateHandle.get("copyRightMessage");
      __result.arguments.put("copyRightMessage", copyRightMessage);
    } else {
      __result.arguments.put("copyRightMessage", null);
    }
    if (savedStateHandle.contains("countMessage")) {
      String countMessage;
      countMessage = savedStateHandle.get("countMessage");
      __result.arguments.put("countMessage", countMessage);
    } else {
      __result.arguments.put("countMessage", null);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public String getUrl() {
    // This returns null both when the key is absent and when it was set to null.
    return (String) arguments.get("url");
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public String getCaption() {
    return (String) arguments.get("caption");
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public String getCopyRightMessage() {
    return (String) arguments.get("copyRightMessage");
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public String getCountMessage() {
    return (String) arguments.get("countMessage");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    // Every key is written even when absent, so reading the bundle back with fromBundle gives an
    // instance holding all four keys.
    if (arguments.containsKey("url")) {
      String url = (String) arguments.get("url");
      __result.putString("url", url);
    } else {
      __result.putString("url", null);
    }
    if (arguments.containsKey("caption")) {
      String caption = (String) arguments.get("caption");
      __result.putString("caption", caption);
    } else {
      __result.putString("caption", null);
    }
    if (arguments.containsKey("copyRightMessage")) {
      String copyRightMessage = (String) arguments.get("copyRightMessage");
      __result.putString("copyRightMessage", copyRightMessage);
    } else {
      __result.putString("copyRightMessage", null);
    }
    if (arguments.containsKey("countMessage")) {
      String countMessage = (String) arguments.get("countMessage");
      __result.putString("countMessage", countMessage);
    } else {
      __result.putString("countMessage", null);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    // As in toBundle, all four keys are set, with null for absent ones.
    if (arguments.containsKey("url")) {
      String url = (String) arguments.get("url");
      __result.set("url", url);
    } else {
      __result.set("url", null);
    }
    if (arguments.containsKey("caption")) {
      String caption = (String) arguments.get("caption");
      __result.set("caption", caption);
    } else {
      __result.set("caption", null);
    }
    if (arguments.containsKey("copyRightMessage")) {
      String copyRightMessage = (String) arguments.get("copyRightMessage");
      __result.set("copyRightMessage", copyRightMessage);
    } else {
      __result.set("copyRightMessage", null);
    }
    if (arguments.containsKey("countMessage")) {
      String countMessage = (String) arguments.get("countMessage");
      __result.set("countMessage", countMessage);
    } else {
      __result.set("countMessage", null);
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
    GalleryImageFragmentArgs that = (GalleryImageFragmentArgs) object;
    // Presence is compared before value. new Builder().setUrl("x").build() lacks caption, while
    // fromBundle on a bundle holding only url "x" stores caption as null, so the two are not equal
    // even though their getters and hash codes match.
    if (arguments.containsKey("url") != that.arguments.containsKey("url")) {
      return false;
    }
    if (getUrl() != null ? !getUrl().equals(that.getUrl()) : that.getUrl() != null) {
      return false;
    }
    if (arguments.containsKey("caption") != that.arguments.containsKey("caption")) {
      return false;
    }
    if (getCaption() != null ? !getCaption().equals(that.getCaption()) : that.getCaption() != null) {
      return false;
    }
    if (arguments.containsKey("copyRightMessage") != that.arguments.containsKey("copyRightMessage")) {
      return false;
    }
    if (getCopyRightMessage() != null ? !getCopyRightMessage().equals(that.getCopyRightMessage()) : that.getCopyRightMessage() != null) {
      return false;
    }
    if (arguments.containsKey("countMessage") != that.arguments.containsKey("countMessage")) {
      return false;
    }
    if (getCountMessage() != null ? !getCountMessage().equals(that.getCountMessage()) : that.getCountMessage() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Absent and null keys both add 0. For example, with only url set the result is (31 + url's
    // hash) times 31 cubed, because the three later steps each multiply by 31; int overflow wraps.
    result = 31 * result + (getUrl() != null ? getUrl().hashCode() : 0);
    result = 31 * result + (getCaption() != null ? getCaption().hashCode() : 0);
    result = 31 * result + (getCopyRightMessage() != null ? getCopyRightMessage().hashCode() : 0);
    result = 31 * result + (getCountMessage() != null ? getCountMessage().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Absent and null values both print as null.
    return "GalleryImageFragmentArgs{"
        + "url=" + getUrl()
        + ", caption=" + getCaption()
        + ", copyRightMessage=" + getCopyRightMessage()
        + ", countMessage=" + getCountMessage()
        + "}";
  }

  /**
   * A mutable builder that starts empty or as a copy of an existing instance's map; build may be
   * called more than once.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public Builder(@NonNull GalleryImageFragmentArgs original) {
      // This starts from every key the original holds, including keys stored as null.
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public Builder() {
    }

    @NonNull
    public GalleryImageFragmentArgs build() {
      // A builder with nothing set builds an instance whose getters all return null but which
      // holds no keys.
      GalleryImageFragmentArgs result = new GalleryImageFragmentArgs(arguments);
      return result;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setUrl(@Nullable String url) {
      // Setting null still marks the key as present, and equals tells that apart from never
      // setting it.
      this.arguments.put("url", url);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setCaption(@Nullable String caption) {
      this.arguments.put("caption", caption);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setCopyRightMessage(@Nullable String copyRightMessage) {
      this.arguments.put("copyRightMessage", copyRightMessage);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setCountMessage(@Nullable String countMessage) {
      this.arguments.put("countMessage", countMessage);
      return this;
    }

    @SuppressWarnings({"unchecked","GetterOnBuilder"})
    @Nullable
    public String getUrl() {
      // This reads the builder's current value, which is null if unset or set to null.
      return (String) arguments.get("url");
    }

    @SuppressWarnings({"unchecked","GetterOnBuilder"})
    @Nullable
    public String getCaption() {
      return (String) arguments.get("caption");
    }

    @SuppressWarnings({"unchecked","GetterOnBuilder"})
    @Nullable
    public String getCopyRightMessage() {
      return (String) arguments.get("copyRightMessage");
    }

    @SuppressWarnings({"unchecked","GetterOnBuilder"})
    @Nullable
    public String getCountMessage() {
      return (String) arguments.get("countMessage");
    }
  }
}
