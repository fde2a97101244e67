/*
 * Concrete binding for fragment_custom_settings that finds its views and paints them from the
 * current BoltTheme. setTheme or invalidateAll set a bit in a shared dirty mask and ask for a
 * rebind. executeBindings then takes and clears the mask under the object lock and reads five
 * colours from the theme. It applies them as one background tint and one text colour on twelve
 * buttons, a background on the root layout, and a background and title colour on the toolbar.
 * Views reached only by id, such as the admin code input and the log level field, are located but
 * never coloured here.
 */
package com.altero.pugpigbolt.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;

public class FragmentCustomSettingsBindingImpl extends FragmentCustomSettingsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 14 to 18 hold views the map finds by id, slots 1 to 13 hold views the layout
        // tagged for binding, and slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.custom_options_container, 14);
        sViewsWithIds.put(R.id.admin_code_input, 15);
        sViewsWithIds.put(R.id.configuration_mode_container, 16);
        sViewsWithIds.put(R.id.push_identifier_button, 17);
        sViewsWithIds.put(R.id.log_level, 18);
    }
    /**
     * The root LinearLayout from slot 0. The base class does not expose it, and it is kept here
     * only to receive the settings background colour.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentCustomSettingsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 19 slots, 0 to 18, one more than the highest index in the id map.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private FragmentCustomSettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast picks a slot by position. For example, the first argument, adDebugModeButton,
        // comes from slot 10, and the last, toolbar, from slot 1. The slot numbers must stay in
        // step with the layout's tags and the id map above.
        super(bindingComponent, root, 0
            , (com.google.android.material.button.MaterialButton) bindings[10]
            , (com.google.android.material.button.MaterialButton) bindings[9]
            , (android.widget.EditText) bindings[15]
            , (com.google.android.material.button.MaterialButton) bindings[4]
            , (com.google.android.material.button.MaterialButton) bindings[3]
            , (com.google.android.material.button.MaterialButton) bindings[5]
            , (android.widget.LinearLayout) bindings[16]
            , (com.google.android.material.button.MaterialButton) bindings[12]
            , (com.google.android.material.button.MaterialButton) bindings[11]
            , (androidx.core.widget.NestedScrollView) bindings[14]
            , (com.google.android.material.button.MaterialButton) bindings[2]
            , (com.google.android.material.button.MaterialButton) bindings[7]
            , (com.google.android.material.textfield.TextInputLayout) bindings[18]
            , (com.google.android.material.button.MaterialButton) bindings[8]
            , (com.google.android.material.button.MaterialButton) bindings[17]
            , (com.google.android.material.button.MaterialButton) bindings[6]
            , (com.google.android.material.button.MaterialButton) bindings[13]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[1]
            );
        // Clears each binding tag once mapping is done so the view's tag is free. The id-only
        // views in slots 14 to 18 carry no such tag, so they are skipped.
        this.adDebugModeButton.setTag(null);
        this.adShowcaseButton.setTag(null);
        this.clearCache.setTag(null);
        this.clearFollowing.setTag(null);
        this.clearVoucherCodes.setTag(null);
        this.consentResetButton.setTag(null);
        this.consentShowcaseButton.setTag(null);
        this.forceBackgroundDownload.setTag(null);
        this.forceCrash.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.previewFeaturesButton.setTag(null);
        this.testNotification.setTag(null);
        this.tipResetButton.setTag(null);
        this.toolbar.setTag(null);
        // Storing the binding on the root lets DataBindingUtil.getBinding find it. invalidateAll
        // then leaves only bit 0x2 set and schedules the first pass.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Non-zero from construction until the first pass, because the constructor's
            // invalidateAll leaves 0x2 set.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.theme is accepted. Other ids return false, and a value of the wrong type fails
        // on the cast.
        if (BR.theme == variableId) {
            setTheme((BoltTheme) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTheme(@Nullable BoltTheme Theme) {
        this.mTheme = Theme;
        synchronized(this) {
            // Bit 0x1 marks the theme dirty. notifyPropertyChanged informs BR.theme listeners, and
            // requestRebind schedules executeBindings instead of running it now, so several
            // setters in a row lead to one pass.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so no observable fields are registered and no field change
        // ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Because the mask is read and zeroed inside the lock, a setter that runs during this
            // pass sets a fresh bit and gets its own rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;
        // All five colours start at 0, so a null theme applies 0 everywhere: transparent
        // backgrounds, tints, text and title.
        int toolbarIconTintColor = 0;
        int signInSignInButtonBackgroundColour = 0;
        int signInSignInButtonTextColour = 0;
        int settingsBackgroundColor = 0;
        int toolbarBackgroundColor = 0;

        // 0x3 tests both bits. There is only one variable, so any theme change or full
        // invalidation recomputes all five colours.
        if ((dirtyFlags & 0x3L) != 0) {



                if (theme != null) {
                    // read theme.settings_toolbar_tintColour
                    toolbarIconTintColor = theme.getSettings_toolbar_tintColour();
                    // read theme.settings_toolbar_backgroundColour
                    toolbarBackgroundColor = theme.getSettings_toolbar_backgroundColour();
                    // read theme.sign_in_sign_in_button_text_colour
                    signInSignInButtonTextColour = theme.getSign_in_sign_in_button_text_colour();
                    // read theme.sign_in_sign_in_button_background_colour
                    signInSignInButtonBackgroundColour = theme.getSign_in_sign_in_button_background_colour();
                    // read theme.settings_backgroundColour
                    settingsBackgroundColor = theme.getSettings_backgroundColour();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // setBackgroundTintList exists on View only from API 21. On older builds the buttons
            // keep their layout tint, while the text colours below still apply.
            if (getBuildSdkInt() >= 21) {
                // Each colour becomes a single-colour ColorStateList, so pressed, disabled and
                // default states all show the same tint.
                this.adDebugModeButton.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(signInSignInButtonBackgroundColour));
                this.adShowcaseButton.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(signInSignInButtonBackgroundColour));
                this.clearCache.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(signInSignInButtonBackgroundColour));
                this.clearFollowing.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(signInSignInButtonBackgroundColour));
                this.clearVoucherCodes.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(signInSignInButtonBackgroundColour));
                this.consentResetButton.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(signInSignInButtonBackgroundColour));
                this.consentShowcaseButton.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(signInSignInButtonBackgroundColour));
                this.forceBackgroundDownload.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(signInSignInButtonBackgroundColour));
                this.forceCrash.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(signInSignInButtonBackgroundColour));
                this.previewFeaturesButton.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(signInSignInButtonBackgroundColour));
                this.testNotification.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(signInSignInButtonBackgroundColour));
                this.tipResetButton.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(signInSignInButtonBackgroundColour));
            }

            // Text colour goes to the same twelve buttons that received the tint, and it is
            // applied at every API level.
            this.adDebugModeButton.setTextColor(signInSignInButtonTextColour);
            this.adShowcaseButton.setTextColor(signInSignInButtonTextColour);
            this.clearCache.setTextColor(signInSignInButtonTextColour);
            this.clearFollowing.setTextColor(signInSignInButtonTextColour);
            this.clearVoucherCodes.setTextColor(signInSignInButtonTextColour);
            this.consentResetButton.setTextColor(signInSignInButtonTextColour);
            this.consentShowcaseButton.setTextColor(signInSignInButtonTextColour);
            this.forceBackgroundDownload.setTextColor(signInSignInButtonTextColour);
            this.forceCrash.setTextColor(signInSignInButtonTextColour);
            // The root background is set between the button calls. The order has no effect, since
            // each setter touches a different view.
            ViewBindingAdapter.setBackground(this.mboundView0, androidx.databinding.adapters.Converters.convertColorToDrawable(settingsBackgroundColor));
            this.previewFeaturesButton.setTextColor(signInSignInButtonTextColour);
            this.testNotification.setTextColor(signInSignInButtonTextColour);
            this.tipResetButton.setTextColor(signInSignInButtonTextColour);

            // The toolbar takes its own background colour. Its title uses the tint colour read
            // from the theme, not the buttons' text colour.
            ViewBindingAdapter.setBackground(this.toolbar, androidx.databinding.adapters.Converters.convertColorToDrawable(toolbarBackgroundColor));
            this.toolbar.setTitleTextColor(toolbarIconTintColor);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): invalidateAll
    flag mapping end*/
}
