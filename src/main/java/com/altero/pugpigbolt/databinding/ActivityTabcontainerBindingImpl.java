/*
 * Concrete binding for activity_tabcontainer: it finds its views, tracks changes in a two-bit
 * dirty mask, and paints the outer frame's background from the theme's timeline colour. setTheme
 * and invalidateAll each set a bit and schedule a rebind. The scheduled executeBindings takes and
 * clears the mask under the lock, reads the theme and applies the colour. Setters and the binding
 * pass share the mask, so every access to it is synchronized on the binding.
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

public class ActivityTabcontainerBindingImpl extends ActivityTabcontainerBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots in the array that mapBindings fills. Slot 0 is the root, and
        // R.id.barrier, for example, lands in slot 2 and is cast to the Barrier argument below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tab_fragment_container, 1);
        sViewsWithIds.put(R.id.barrier, 2);
        sViewsWithIds.put(R.id.mini_audio_player, 3);
        sViewsWithIds.put(R.id.live_mini_audio_player, 4);
        sViewsWithIds.put(R.id.navigationbar, 5);
    }

    public ActivityTabcontainerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 is the slot count: slots 0 to 5, one for each view in the id map plus one for the
        // root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ActivityTabcontainerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Barrier) bindings[2]
            , (android.widget.FrameLayout) bindings[4]
            , (android.widget.FrameLayout) bindings[3]
            , (com.google.android.material.bottomnavigation.BottomNavigationView) bindings[5]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.FrameLayout) bindings[1]
            );
        // Clears the tag the layout left on the root so the tag is free. setRootTag then stores
        // this binding on the root so DataBindingUtil.getBinding can find it.
        this.outerFrame.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial mask with just the invalidateAll bit, so the first pass
        // applies the colour even if setTheme is never called.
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
            // Returns true from construction until the first executeBindings, and again after each
            // setTheme until the next pass.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other id returns false and changes nothing. A value that is not a BoltTheme fails on
        // the cast.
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;
        int timelineBackgroundColor = 0;

        // The mask 0x3 tests both bits, so either a theme change or a full invalidation recomputes
        // the colour. With a null theme the colour stays 0.
        if ((dirtyFlags & 0x3L) != 0) {



                if (theme != null) {
                    // read theme.timeline_backgroundColour
                    timelineBackgroundColor = theme.getTimeline_backgroundColour();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Colour 0 becomes a fully transparent ColorDrawable, so clearing the theme clears the
            // frame's background rather than keeping the old one.
            ViewBindingAdapter.setBackground(this.outerFrame, androidx.databinding.adapters.Converters.convertColorToDrawable(timelineBackgroundColor));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): invalidateAll
    flag mapping end*/
}
