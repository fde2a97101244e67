/*
 * Holds tab_fragment's arguments in one untyped HashMap under the keys "name" and "tabArgs". The
 * map is filled by reading a Bundle or SavedStateHandle (fromBundle, fromSavedStateHandle) or by a
 * Builder, and is written back out by toBundle and toSavedStateHandle. The readers throw when
 * "name" is missing or null, while "tabArgs" may be absent or null. TabFragment.onCreate reads its
 * arguments through fromBundle, so a tab host created without a name fails there.
 */
package com.altero.pugpigbolt.ui.tabs;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Arguments of tab_fragment: the name of the tab it hosts (required), and optionally the arguments
 * of the tab's start destination, as a deep link into the tab hands them on.
 */
public class TabFragmentArgs implements NavArgs {
  /**
   * Backs every getter, equals, hashCode and both writers; whether a key is present matters to
   * equals and to the writers, not only its value.
   */
  private final HashMap arguments = new HashMap();

  private TabFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  private TabFragmentArgs(HashMap argumentsMap) {
    // Copies the builder's entries, so later setter calls on that Builder do not change this
    // object; a tabArgs Bundle is shared by reference, not copied.
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static TabFragmentArgs fromBundle(@NonNull Bundle bundle) {
    TabFragmentArgs __result = new TabFragmentArgs();
    // Sets the app's class loader so values of custom Parcelable types nested inside tabArgs can
    // be unparcelled when the bundle is read.
    bundle.setClassLoader(TabFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("name")) {
      String name;
      name = bundle.getString("name");
      // A key that is present with a null value is refused just as a missing key is.
      if (name == null) {
        throw new IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("name", name);
    } else {
      throw new IllegalArgumentException("Required argument \"name\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("tabArgs")) {
      Bundle tabArgs;
      // Bundle implements Parcelable, so this test always passes and the exception branch below is
      // not reached.
      if (Parcelable.class.isAssignableFrom(Bundle.class) || Serializable.class.isAssignableFrom(Bundle.class)) {
        tabArgs = (Bundle) bundle.get("tabArgs");
      } else {
        throw new UnsupportedOperationException(Bundle.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      __result.arguments.put("tabArgs", tabArgs);
    } else {
      // An absent tabArgs is stored as an explicit null, so objects from this reader always
      // contain both keys.
      __result.arguments.put("tabArgs", null);
    }
    return __result;
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static TabFragmentArgs fromSavedStateHandle(
      @NonNull SavedStateHandle savedStateHandle) {
    TabFragmentArgs __result = new TabFragmentArgs();
    // Same rules as fromBundle, but values are taken as stored in the handle, with no class loader
    // step.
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
    if (savedStateHandle.contains("tabArgs")) {
      Bundle tabArgs;
      if (Parcelable.class.isAssignableFrom(Bundle.class) || Serializable.class.isAssignableFrom(Bundle.class)) {
        tabArgs = (Bundle) savedStateHandle.get("tabArgs");
      } else {
        throw new UnsupportedOperationException(Bundle.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
      __result.arguments.put("tabArgs", tabArgs);
    } else {
      __result.arguments.put("tabArgs", null);
    }
    return __result;
  }

  /**
   * Both readers and both Builder constructors always put a name, which is what the non-null
   * annotation relies on.
   */
  @SuppressWarnings("unchecked")
  @NonNull
  public String getName() {
    return (String) arguments.get("name");
  }

  @SuppressWarnings("unchecked")
  @Nullable
  public Bundle getTabArgs() {
    return (Bundle) arguments.get("tabArgs");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("name")) {
      String name = (String) arguments.get("name");
      __result.putString("name", name);
    }
    // tabArgs is always written, as null when it is unset, so reading this bundle back with
    // fromBundle finds the key present.
    if (arguments.containsKey("tabArgs")) {
      Bundle tabArgs = (Bundle) arguments.get("tabArgs");
      if (Parcelable.class.isAssignableFrom(Bundle.class) || tabArgs == null) {
        __result.putParcelable("tabArgs", Parcelable.class.cast(tabArgs));
      } else if (Serializable.class.isAssignableFrom(Bundle.class)) {
        __result.putSerializable("tabArgs", Serializable.class.cast(tabArgs));
      } else {
        throw new UnsupportedOperationException(Bundle.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      __result.putParcelable("tabArgs", null);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public SavedStateHandle toSavedStateHandle() {
    // Mirrors toBundle: name is set when held, and tabArgs is always set, as null when unset.
    SavedStateHandle __result = new SavedStateHandle();
    if (arguments.containsKey("name")) {
      String name = (String) arguments.get("name");
      __result.set("name", name);
    }
    if (arguments.containsKey("tabArgs")) {
      Bundle tabArgs = (Bundle) arguments.get("tabArgs");
      if (Parcelable.class.isAssignableFrom(Bundle.class) || tabArgs == null) {
        __result.set("tabArgs", Parcelable.class.cast(tabArgs));
      } else if (Serializable.class.isAssignableFrom(Bundle.class)) {
        __result.set("tabArgs", Serializable.class.cast(tabArgs));
      } else {
        throw new UnsupportedOperationException(Bundle.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
      }
    } else {
      __result.set("tabArgs", null);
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
    TabFragmentArgs that = (TabFragmentArgs) object;
    // Key presence is compared as well as value: args built by Builder(String) without setTabArgs
    // lack the tabArgs key, so they differ from args read from a bundle with no tabArgs, even
    // though getTabArgs returns null for both.
    if (arguments.containsKey("name") != that.arguments.containsKey("name")) {
      return false;
    }
    if (getName() != null ? !getName().equals(that.getName()) : that.getName() != null) {
      return false;
    }
    if (arguments.containsKey("tabArgs") != that.arguments.containsKey("tabArgs")) {
      return false;
    }
    if (getTabArgs() != null ? !getTabArgs().equals(that.getTabArgs()) : that.getTabArgs() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Example: name "a" (hash 97) and no tabArgs gives 31 * (31 * 1 + 97) + 0 = 3968.
    result = 31 * result + (getName() != null ? getName().hashCode() : 0);
    result = 31 * result + (getTabArgs() != null ? getTabArgs().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "TabFragmentArgs{"
        + "name=" + getName()
        + ", tabArgs=" + getTabArgs()
        + "}";
  }

  /**
   * Assembles a new TabFragmentArgs, either from a name or by copying an existing one and changing
   * it through the setters.
   */
  public static final class Builder {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    public Builder(@NonNull TabFragmentArgs original) {
      // Copies the original's entries, key presence included, so the copy starts equal to the
      // original.
      this.arguments.putAll(original.arguments);
    }

    @SuppressWarnings("unchecked")
    public Builder(@NonNull String name) {
      if (name == null) {
        throw new IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value.");
      }
      // Only name is set; tabArgs stays absent until setTabArgs is called.
      this.arguments.put("name", name);
    }

    @NonNull
    public TabFragmentArgs build() {
      TabFragmentArgs result = new TabFragmentArgs(arguments);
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
    public Builder setTabArgs(@Nullable Bundle tabArgs) {
      // A null argument is stored under a present key, which is not the same as never calling this
      // setter.
      this.arguments.put("tabArgs", tabArgs);
      return this;
    }

    @SuppressWarnings({"unchecked","GetterOnBuilder"})
    @NonNull
    public String getName() {
      return (String) arguments.get("name");
    }

    @SuppressWarnings({"unchecked","GetterOnBuilder"})
    @Nullable
    public Bundle getTabArgs() {
      return (Bundle) arguments.get("tabArgs");
    }
  }
}
