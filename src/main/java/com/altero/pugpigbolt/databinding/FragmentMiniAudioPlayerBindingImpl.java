/*
 * Maps eleven views from the inflated MotionLayout and tints them from a BoltTheme. The
 * constructor maps and assigns the views, then invalidateAll sets the dirty bit that makes the
 * first executeBindings paint every colour. setTheme records a new theme, sets its own bit and
 * requests another pass. executeBindings reads four theme colours and spreads them over the bar,
 * title, skip button, spinner and progress bar.
 */
package com.altero.pugpigbolt.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

public class FragmentMiniAudioPlayerBindingImpl extends FragmentMiniAudioPlayerBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Views 6 to 10 are found by id, while slots 0 to 5 come from binding tags, giving the 11
        // slots requested below.
        sViewsWithIds.put(R.id.image, 6);
        sViewsWithIds.put(R.id.play_pause, 7);
        sViewsWithIds.put(R.id.dismiss, 8);
        sViewsWithIds.put(R.id.dismiss_padding, 9);
        sViewsWithIds.put(R.id.pocket, 10);
    }

    public FragmentMiniAudioPlayerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentMiniAudioPlayerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the MotionLayout root, which is reached only through getRoot, so no field here
        // holds it.
        super(bindingComponent, root, 0
            , (android.widget.ProgressBar) bindings[4]
            , (android.widget.ImageButton) bindings[8]
            , (android.view.View) bindings[9]
            , (android.widget.ImageView) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (com.altero.pugpigaudio.ui.views.AudioPlayPauseButton) bindings[7]
            , (android.view.View) bindings[10]
            , (android.widget.ProgressBar) bindings[5]
            , (com.altero.pugpigaudio.ui.views.AudioImageButton) bindings[3]
            , (android.widget.TextView) bindings[2]
            );
        // Only the five tagged views have binding tags to clear. The id-matched views (image,
        // playPause, dismiss, dismissPadding, pocket) are left alone.
        this.buffering.setTag(null);
        this.miniPlayer.setTag(null);
        this.progress.setTag(null);
        this.skipBehind.setTag(null);
        this.title.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x2 drops any pending theme bit. That does no harm, because 0x2 alone
                // already makes executeBindings reapply every colour from mTheme.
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
            // The bit is set before requestRebind so that the scheduled pass sees work to do.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the local field count is 0), so no field change
        // ever needs a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int theme_miniplayer_background_colour = 0;
        int theme_miniplayer_title_colour = 0;
        // Read once and used for both the skip button and the spinner, so those two always share a
        // tint.
        int theme_miniplayer_iconColor = 0;
        int theme_miniplayer_progress_colour = 0;
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;

        if ((dirtyFlags & 0x3L) != 0) {



                if (theme != null) {
                    // read theme.miniplayer_background_colour
                    theme_miniplayer_background_colour = theme.getMiniplayer_background_colour();
                    // read theme.miniplayer_title_colour
                    theme_miniplayer_title_colour = theme.getMiniplayer_title_colour();
                    // read theme.miniplayer_iconColor
                    theme_miniplayer_iconColor = theme.getMiniplayer_iconColor();
                    // read theme.miniplayer_progress_colour
                    theme_miniplayer_progress_colour = theme.getMiniplayer_progress_colour();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // Image, indeterminate and progress tint lists need API 21. Below it, only the bar
            // background and the title colour are applied.
            if(getBuildSdkInt() >= 21) {

                this.skipBehind.setImageTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(theme_miniplayer_iconColor));
                this.buffering.setIndeterminateTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(theme_miniplayer_iconColor));
                this.progress.setProgressTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(theme_miniplayer_progress_colour));
            }
            // A null theme leaves every colour at 0, so the bar gets a transparent ColorDrawable
            // and the title gets transparent text.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.miniPlayer, androidx.databinding.adapters.Converters.convertColorToDrawable(theme_miniplayer_background_colour));
            this.title.setTextColor(theme_miniplayer_title_colour);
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
