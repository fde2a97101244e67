/*
 * Carries the web view screen's arguments, a name, a url and three flags, between a navigation
 * Bundle or SavedStateHandle and typed getters backed by one string-keyed HashMap. The two static
 * readers require name, url and isScrollable and throw IllegalArgumentException at the first one
 * missing, or null where nullness can be seen. They default isRoot and isUnmanaged to false.
 * toBundle and toSavedStateHandle write the same keys back out, always including the two defaulted
 * flags. The Builder fills an equivalent map and build copies it into a new instance, and every
 * method repeats the key strings.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

/**
 * Arguments of web_view_fragment (action_global_web_view): the tab name, the url to load and the
 * tab's scrolling flag are required; isRoot and isUnmanaged default to false.
 */
public class WebViewFragmentArgs implements NavArgs {
  /**
   * Maps each argument name to its value. Strings are stored as String and the flags as boxed
   * Boolean, and the getters cast and unbox them back.
   */
  private final HashMap arguments = new HashMap();

  private WebViewFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private WebViewFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  /**
   * Reads name and url as non-null strings and isScrollable as a required flag, then fills isRoot
   * and isUnmanaged with the stored value or false. An instance made here always holds all five
   * keys.
   */
  @NonNull
  @SuppressWarnings("unchecked")
  public static WebViewFragmentArgs fromBundle(@NonNull Bundle bundle) {
    WebViewFragmentArgs __result = new WebViewFragmentArgs();
    // Sets the class loader before reading, as the other arguments class does, even though every
    // value read here is a String or a boolean.
    bundle.setClassLoader(WebViewFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("name")) {
      String name;
      name = bundle.getString("name");
      if (name == null) {
        throw new IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("name", name);
    } else {
      throw new IllegalArgumentException("Required argument \"name\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("url")) {
      String url;
      url = bundle.getString("url");
      if (url == null) {
        throw new IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("url", url);
    } else {
      throw new IllegalArgumentException("Required argument \"url\" is missing and does not have an android:defaultValue");
    }
    // A required boolean can only fail by being absent. getBoolean returns a primitive, so there
    // is no null case to reject.
    if (bundle.containsKey("isScrollable")) {
      boolean isScrollable;
      isScrollable = bundle.getBoolean("isScrollable");
      __result.arguments.put("isScrollable", isScrollable);
    } else {
      throw new IllegalArgumentException("Required argument \"isScrollable\" is missing and does not have an android:defaultValue");
    }
    // isRoot and isUnmanaged are optional. When absent they are stored as explicit false rather
    // than left out, so the presence checks in equals see the key either way.
    if (bundle.containsKey("isRoot")) {
      boolean isRoot;
      isRoot = bundle.getBoolean("isRoot");
      __result.arguments.put("isRoot", isRoot);
    } else {
      __result.arguments.put("isRoot", false);
    }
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
   * Gives the same result as fromBundle from a SavedStateHandle. Each flag is read as a Boolean so
   * that a stored null can be rejected with IllegalArgumentException instead of failing when
   * unboxed.
   */
  @NonNull
  @SuppressWarnings("unchecked")
  public static WebViewFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    WebViewFragmentArgs __result = new WebViewFragmentArgs();
    if (savedStateHandle.contains("name")) {
      String name;
      name = savedStateHandle.get("name");
      if (name == null) {
        throw new IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("name", name);
    } else {
      throw new IllegalArgumentException("Required argument \"name\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("url")) {
      String url;
      url = savedStateHandle.get("url");
      if (url == null) {
        throw new IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("url", url);
    } else {
      throw new IllegalArgumentException("Required argument \"url\" is missing and does not have an android:defaultValue");
    }
    // Unlike fromBundle, this read can find a key that is present but holds null. That case throws
    // here instead of being stored.
    if (savedStateHandle.contains("isScrollable")) {
      Boolean isScrollable;
      isScrollable = savedStateHandle.get("isScrollable");
      if (isScrollable == null) {
        throw new IllegalArgumentException("Argument \"isScrollable\" of type boolean does not support null values");
      }
      __result.arguments.put("isScrollable", isScrollable);
    } else {
      throw new IllegalArgumentException("Required argument \"isScrollable\" is missing and does not have an android:defaultValue");
    }
    if (savedStateHandle.contains("isRoot")) {
      Boolean isRoot;
      isRoot = savedStateHandle.get("isRoot");
      if (isRoot == null) {
        throw new IllegalArgumentException("Argument \"isRoot\" of type boolean does not support null values");
      }
      __result.arguments.put("isRoot", isRoot);
    } else {
      __result.arguments.put("isRoot", false);
    }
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

  @SuppressWarnings("unchecked")
  @NonNull
  public String getName() {
    return (String) arguments.get("name");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public String getUrl() {
    return (String) arguments.get("url");
  }

  /**
   * Unboxes without checking for the key, unlike getIsRoot. Every shown way of creating an
   * instance (both readers, both Builder constructors) stores isScrollable, so the key is always
   * present.
   */
  @SuppressWarnings("unchecked")
  public boolean getIsScrollable() {
    return (boolean) arguments.get("isScrollable");
  }

  @SuppressWarnings("unchecked")
  public boolean getIsRoot() {
    if (!arguments.containsKey("isRoot")) {
      return false;
    }
    return (boolean) arguments.get("isRoot");
  }

  @SuppressWarnings("unchecked")
  public boolean getIsUnmanaged() {
    if (!arguments.containsKey("isUnmanaged")) {
      return false;
    }
    return (boolean) arguments.get("isUnmanaged");
  }

  /**
   * Writes name, url and isScrollable only when present. isRoot and isUnmanaged are always
   * written, defaulting to false, so fromBundle on the result finds every key it looks for.
   */
  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("name")) {
      String name = (String) arguments.get("name");
      __result.putString("name", name);
    }
    if (arguments.containsKey("url")) {
      String url = (String) arguments.get("url");
      __result.putString("url", url);
    }
    if (arguments.containsKey("isScrollable")) {
      boolean isScrollable = (boolean) arguments.get("isScrollable");
      __result.putBoolean("isScrollable", isScrollable);
    }
    if (arguments.containsKey("isRoot")) {
      boolean isRoot = (boolean) arguments.get("isRoot");
      __result.putBoolean("isRoot", isRoot);
    } else {
      __result.putBoolean("isRoot", false);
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
   * Mirrors toBundle but stores into a new SavedStateHandle. The flags go in as boxed Booleans,
   * which fromSavedStateHandle reads back through its null-checked Boolean path.
   */
  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("name")) {
      String name = (String) arguments.get("name");
      __result.set("name", name);
    }
    if (arguments.containsKey("url")) {
      String url = (String) arguments.get("url");
      __result.set("url", url);
    }
    if (arguments.containsKey("isScrollable")) {
      boolean isScrollable = (boolean) arguments.get("isScrollable");
      __result.set("isScrollable", isScrollable);
    }
    if (arguments.containsKey("isRoot")) {
      boolean isRoot = (boolean) arguments.get("isRoot");
      __result.set("isRoot", isRoot);
    } else {
      __result.set("isRoot", false);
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
   * Each argument must match in both key presence and value. A Builder instance whose isRoot was
   * never set is therefore not equal to one read from a Bundle, where isRoot is stored as false,
   * even though both getIsRoot() calls return false.
   */
  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    WebViewFragmentArgs that = (WebViewFragmentArgs) object;
    if (arguments.containsKey("name") != that.arguments.containsKey("name")) {
      return false;
    }
    if (getName() != null ? !getName().equals(that.getName()) : that.getName() != null) {
      return false;
    }
    if (arguments.containsKey("url") != that.arguments.containsKey("url")) {
      return false;
    }
    if (getUrl() != null ? !getUrl().equals(that.getUrl()) : that.getUrl() != null) {
      return false;
    }
    if (arguments.containsKey("isScrollable") != that.arguments.containsKey("isScrollable")) {
      return false;
    }
    if (getIsScrollable() != that.getIsScrollable()) {
      return false;
    }
    if (arguments.containsKey("isRoot") != that.arguments.containsKey("isRoot")) {
      return false;
    }
    if (getIsRoot() != that.getIsRoot()) {
      return false;
    }
    if (arguments.containsKey("isUnmanaged") != that.arguments.containsKey("isUnmanaged")) {
      return false;
    }
    if (getIsUnmanaged() != that.getIsUnmanaged()) {
      return false;
    }
    return true;
  }

  /**
   * Ignores key presence and hashes only the getter values, so equal instances always hash alike.
   * For example, with the two strings folded into r, isScrollable true, isRoot false and
   * isUnmanaged false, the steps give 31*r+1, then 31*(31*r+1), then 31*31*(31*r+1).
   */
  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + (getName() != null ? getName().hashCode() : 0);
    result = 31 * result + (getUrl() != null ? getUrl().hashCode() : 0);
    result = 31 * result + (getIsScrollable() ? 1 : 0);
    result = 31 * result + (getIsRoot() ? 1 : 0);
    result = 31 * result + (getIsUnmanaged() ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "WebViewFragmentArgs{"
        + "name=" + getName()
        + ", url=" + getUrl()
        + ", isScrollable=" + getIsScrollable()
        + ", isRoot=" + getIsRoot()
        + ", isUnmanaged=" + getIsUnmanaged()
        + "}";
  }

  /**
   * Builds the same map as the instance holds. The main constructor sets only the three required
   * keys, so isRoot and isUnmanaged appear only if their setters are called.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public Builder(@NonNull WebViewFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    /**
     * name and url are null-checked in parameter order before being stored. isScrollable is a
     * primitive and is stored without a check.
     */
    @SuppressWarnings("unchecked")
    public Builder(
      @NonNull String name,
      @NonNull String url,
      boolean isScrollable) {
      if (name == null) {
        throw new IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("name", name);
      if (url == null) {
        throw new IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("url", url);
      this.arguments.put("isScrollable", isScrollable);
    }

    /**
     * Copies the map into a new instance through the private constructor, so later setter calls on
     * this Builder leave already-built instances unchanged.
     */
    @NonNull
    public WebViewFragmentArgs build() {
      WebViewFragmentArgs result = new WebViewFragmentArgs(arguments);
      return result;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setName(@NonNull String name) {
      if (name == null) {
        throw new IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("name", name);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setUrl(@NonNull String url) {
      if (url == null) {
        throw new IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("url", url);
      return this;
    }

    /**
     * Stores the flag as a boxed Boolean, overwriting any earlier value, including one copied in
     * from an original instance.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setIsScrollable(boolean isScrollable) {
      this.arguments.put("isScrollable", isScrollable);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setIsRoot(boolean isRoot) {
      this.arguments.put("isRoot", isRoot);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public Builder setIsUnmanaged(boolean isUnmanaged) {
      this.arguments.put("isUnmanaged", isUnmanaged);
      return this;
    }

    @SuppressWarnings({"unchecked","GetterOnBuilder"})
    @NonNull
    public String getName() {
      return (String) arguments.get("name");
    }

    @SuppressWarnings({"unchecked","GetterOnBuilder"})
    @NonNull
    public String getUrl() {
      return (String) arguments.get("url");
    }

    /**
     * Reads isScrollable without a presence check. Both Builder constructors put the key, so the
     * unboxing always finds a value.
     */
    @SuppressWarnings({"unchecked","GetterOnBuilder"})
    public boolean getIsScrollable() {
      return (boolean) arguments.get("isScrollable");
    }

    @SuppressWarnings({"unchecked","GetterOnBuilder"})
    public boolean getIsRoot() {
      if (!arguments.containsKey("isRoot")) {
        return false;
      }
      return (boolean) arguments.get("isRoot");
    }

    @SuppressWarnings({"unchecked","GetterOnBuilder"})
    public boolean getIsUnmanaged() {
      if (!arguments.containsKey("isUnmanaged")) {
        return false;
      }
      return (boolean) arguments.get("isUnmanaged");
    }
  }
}
