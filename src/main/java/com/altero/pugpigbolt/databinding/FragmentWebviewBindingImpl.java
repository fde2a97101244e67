/*
 * Applies a BoltTheme to the webview layout, colouring three views. The root gets the timeline
 * background, the toolbar gets its own background, and one tint colour is shared by the toolbar's
 * navigation icon and title and by the progress spinner. The constructor maps nine slots, clears
 * the binding tags on the three themed views and forces a first pass. setTheme only marks a dirty
 * bit and schedules work. executeBindings takes and clears the bits and then writes every colour
 * together.
 */
package com.altero.pugpigbolt.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

public class FragmentWebviewBindingImpl extends FragmentWebviewBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The toolbar (slot 1) and progress bar (slot 2) have no entry because they carry binding
        // tags of their own; mapBindings places them by those tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar_status_shim, 3);
        sViewsWithIds.put(R.id.toolbar_custom_view, 4);
        sViewsWithIds.put(R.id.web_content_container, 5);
        sViewsWithIds.put(R.id.swipe_refresh, 6);
        sViewsWithIds.put(R.id.webview, 7);
        sViewsWithIds.put(R.id.webview_error, 8);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentWebviewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 slots: the root, the two tagged views and the six registered ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentWebviewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's order, so slots are taken out of sequence, e.g.
        // slot 6 first and slot 2 last.
        super(bindingComponent, root, 0
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[6]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[1]
            , (android.widget.ImageView) bindings[4]
            , (android.view.View) bindings[3]
            , (android.widget.FrameLayout) bindings[5]
            , (com.altero.pugpigbolt.ui.webview.BoltWebView) bindings[7]
            , (android.widget.FrameLayout) bindings[8]
            , (android.widget.ProgressBar) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // toolbar and webviewprogress take theme values, so their binding tags are cleared here
        // along with the root's.
        this.toolbar.setTag(null);
        this.webviewprogress.setTag(null);
        setRootTag(root);
        // Overwrites the all-ones initial value with 0x2, so the first pass applies all colours.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment can drop a pending 0x1, but the 0x3 mask in executeBindings covers
                // both bits.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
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
        this.mTheme = Theme;
        synchronized(this) {
            // Bit 0x1 marks the theme; mTheme was set just before, outside the lock.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and zeroing the bits under one lock means a concurrent setTheme leaves new
            // bits for a later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int theme_timeline_backgroundColour = 0;
        int theme_custom_web_toolbar_backgroundColour = 0;
        int theme_custom_web_toolbar_tintColour = 0;
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null theme all three colours stay 0 and are still applied to the views
                // below.
                if (theme != null) {
                    // read theme.timeline_backgroundColour
                    theme_timeline_backgroundColour = theme.getTimeline_backgroundColour();
                    // read theme.custom_web_toolbar_backgroundColour
                    theme_custom_web_toolbar_backgroundColour = theme.getCustom_web_toolbar_backgroundColour();
                    // read theme.custom_web_toolbar_tintColour
                    theme_custom_web_toolbar_tintColour = theme.getCustom_web_toolbar_tintColour();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // setIndeterminateTintList is only available from API 21, so older devices keep the
            // spinner's default tint.
            if(getBuildSdkInt() >= 21) {

                this.webviewprogress.setIndeterminateTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(theme_custom_web_toolbar_tintColour));
            }
            // Both backgrounds go through convertColorToDrawable, so a colour int becomes a
            // drawable for setBackground.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, androidx.databinding.adapters.Converters.convertColorToDrawable(theme_timeline_backgroundColour));
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.toolbar, androidx.databinding.adapters.Converters.convertColorToDrawable(theme_custom_web_toolbar_backgroundColour));
            // The tint colour also serves as the title colour, so the title and icon always match
            // the spinner.
            this.toolbar.setNavigationIconTint(theme_custom_web_toolbar_tintColour);
            this.toolbar.setTitleTextColor(theme_custom_web_toolbar_tintColour);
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
