/*
 * Applies BoltTheme colours to the live-audio controls layout: the indeterminate tint of the
 * buffering progress bar and the background of the container. setTheme stores the theme and sets
 * bit 0x1, and invalidateAll sets bit 0x2. executeBindings takes and clears the flags and applies
 * both colours when either bit is set. The fragment player binding drives this binding through
 * setTheme, invalidateAll and executeBindingsOn, since no fields are observed here.
 */
package com.altero.pugpigbolt.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

public class ViewLiveAudioControlsBindingImpl extends ViewLiveAudioControlsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Play/pause and its container carry no expressions, so they are looked up by id into
        // slots 2 and 3. Slots 0 and 1 hold the tagged container and the buffering bar.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.play_pause_container, 2);
        sViewsWithIds.put(R.id.play_pause, 3);
    }
    @NonNull
    private final android.widget.LinearLayout controlsContainer;

    public ViewLiveAudioControlsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Four slots: the container, buffering, playPauseContainer and playPause.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ViewLiveAudioControlsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields means nothing is observed, which is why onFieldChange always returns
        // false.
        super(bindingComponent, root, 0
            , (android.widget.ProgressBar) bindings[1]
            , (com.altero.pugpigaudio.ui.views.AudioPlayPauseButton) bindings[3]
            , (android.widget.FrameLayout) bindings[2]
            );
        this.buffering.setTag(null);
        // The container is held only here, not in the abstract class, because only the bindings
        // need it.
        this.controlsContainer = (android.widget.LinearLayout) bindings[0];
        this.controlsContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x2 is the full-refresh bit. The assignment replaces any earlier bits, and
                // the 0x3 mask covers it anyway.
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
        // Only the theme id is accepted. Any other id returns false.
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
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, there is no change to report.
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
        int audioplayerControlPlaybuttonTintcolor = 0;
        int audioplayerControlBackgroundcolor = 0;

        // The mask 0x3 fires on either the theme bit or the full-refresh bit. For example, 0x2 &
        // 0x3 = 0x2 after invalidateAll.
        if ((dirtyFlags & 0x3L) != 0) {



                // A null theme leaves both colours at 0, so the tint and the background become
                // transparent.
                if (theme != null) {
                    // read theme.live_audioplayer_control_playbutton_tintcolor
                    audioplayerControlPlaybuttonTintcolor = theme.getLive_audioplayer_control_playbutton_tintcolor();
                    // read theme.live_audioplayer_control_backgroundcolor
                    audioplayerControlBackgroundcolor = theme.getLive_audioplayer_control_backgroundcolor();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // setIndeterminateTintList needs API 21. On older builds the tint is skipped and only
            // the background is set.
            if (getBuildSdkInt() >= 21) {
                this.buffering.setIndeterminateTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(audioplayerControlPlaybuttonTintcolor));
            }
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.controlsContainer, androidx.databinding.adapters.Converters.convertColorToDrawable(audioplayerControlBackgroundcolor));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
}
