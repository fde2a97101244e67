/*
 * Concrete binding for the feed-selection layout that maps four views and colours the root and
 * toolbar from a BoltTheme. setTheme and invalidateAll only mark bits in mDirtyFlags and request a
 * rebind. executeBindings reads and clears those bits under the lock. It then writes the settings
 * background to the root and the settings toolbar colours to the toolbar. A null theme leaves
 * every colour at 0.
 */
package com.altero.pugpigbolt.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

public class FragmentFeedSelectBindingImpl extends FragmentFeedSelectBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only views reached by id are listed: options_container in slot 2 and done_button in slot
        // 3. The root at 0 and the toolbar at 1 are found by their binding tags. Each slot must
        // match the cast in the private constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.options_container, 2);
        sViewsWithIds.put(R.id.done_button, 3);
    }
    /**
     * The root LinearLayout. Only executeBindings writes to it, setting the settings background
     * colour.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentFeedSelectBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots cover indices 0 to 3, all of which the constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentFeedSelectBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.google.android.material.button.MaterialButton) bindings[3]
            , (android.widget.LinearLayout) bindings[2]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[1]
            );
        // Clears the binding tags that let mapBindings find the toolbar and the root, and
        // setRootTag then records this binding on the root. invalidateAll queues the first pass,
        // so the views are coloured even before setTheme.
        this.toolbar.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the flags with 0x2, the full-rebind bit. executeBindings tests 0x3,
                // so dropping a pending 0x1 changes nothing.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending from the moment setTheme or invalidateAll sets a bit until executeBindings
            // zeroes the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Returns true only for BR.theme. Other ids report false and leave the binding untouched,
        // while a value of the wrong type throws at the cast.
        if (BR.theme == variableId) {
            setTheme((com.altero.pugpigbolt.domain.BoltTheme) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTheme(@Nullable com.altero.pugpigbolt.domain.BoltTheme Theme) {
        // The theme is set first, then the flag, so the pass that sees 0x1 reads this theme.
        // notifyPropertyChanged informs observers at once, and requestRebind schedules the view
        // update.
        this.mTheme = Theme;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing observable is watched (0 local fields), so no field change ever leads to a
        // rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are taken and cleared together, so a setTheme during this pass sets a new
            // bit and is applied by its own later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // All three stay 0 when theme is null. 0 is a transparent colour int, so the toolbar
        // background, its tint, its title colour and the root background all become transparent.
        int theme_settings_backgroundColour = 0;
        int theme_settings_toolbar_backgroundColour = 0;
        int theme_settings_toolbar_tintColour = 0;
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;

        if ((dirtyFlags & 0x3L) != 0) {



                if (theme != null) {
                    // read theme.settings_toolbar_backgroundColour
                    theme_settings_toolbar_backgroundColour = theme.getSettings_toolbar_backgroundColour();
                    // read theme.settings_toolbar_tintColour
                    theme_settings_toolbar_tintColour = theme.getSettings_toolbar_tintColour();
                    // read theme.settings_backgroundColour
                    theme_settings_backgroundColour = theme.getSettings_backgroundColour();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.toolbar, androidx.databinding.adapters.Converters.convertColorToDrawable(theme_settings_toolbar_backgroundColour));
            // The single tint colour goes to both the navigation icon and the title text, so the
            // two always match.
            this.toolbar.setNavigationIconTint(theme_settings_toolbar_tintColour);
            this.toolbar.setTitleTextColor(theme_settings_toolbar_tintColour);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, androidx.databinding.adapters.Converters.convertColorToDrawable(theme_settings_backgroundColour));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
    //end
}
