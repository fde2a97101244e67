/*
 * Applies a BoltTheme to a fragment layout that contains two child bindings, a now-playing view
 * and a controls view. It colours the toolbar and the container, and passes the theme on to both
 * children. setTheme and invalidateAll set bits in mDirtyFlags and request a rebind.
 * executeBindings later takes and clears those bits, applies the colours when the theme bit or the
 * full-refresh bit is set, and then runs the children's pending bindings. Invalidation,
 * pending-binding checks and the lifecycle owner are forwarded to both children so the three stay
 * in step.
 */
package com.altero.pugpigbolt.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

public class FragmentLiveAudioPlayerBindingImpl extends FragmentLiveAudioPlayerBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The size 5 matches the slot count given to mapBindings. setIncludes on slot 2 records
        // that the content ConstraintLayout holds the two included layouts, which mapBindings
        // places in slots 3 and 4.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(2,
            new String[] {"view_live_audio_now_playing", "view_live_audio_controls"},
            new int[] {3, 4},
            new int[] {R.layout.view_live_audio_now_playing, R.layout.view_live_audio_controls});
        // Every view this binding needs is reached through tags or includes, so no id lookup table
        // is needed.
        sViewsWithIds = null;
    }

    public FragmentLiveAudioPlayerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // From the casts below, mapBindings fills the five slots as follows: 0 is the container, 1
        // the toolbar, 2 the content, 3 the now-playing binding and 4 the controls binding.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentLiveAudioPlayerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the count of locally observed fields, the two child bindings. They get local
        // ids 0 and 1 in onFieldChange.
        super(bindingComponent, root, 2
            , (com.altero.pugpigbolt.databinding.ViewLiveAudioControlsBinding) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (com.altero.pugpigbolt.databinding.ViewLiveAudioNowPlayingBinding) bindings[3]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[1]
            );
        // Registering each child as contained routes its change notifications back through
        // onFieldChange.
        setContainedBinding(this.controls);
        // The layout tags are cleared once the views have been mapped.
        this.liveAudioPlayerContainer.setTag(null);
        this.liveAudioPlayerContent.setTag(null);
        setContainedBinding(this.playingNow);
        this.toolbar.setTag(null);
        setRootTag(root);
        // Invalidating at the end of construction makes the first executeBindings apply every
        // colour.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs the full-refresh bit 0x8. Because 0x8 & 0xc is
                // nonzero, the theme colours are reapplied even if setTheme was never called.
                mDirtyFlags = 0x8L;
        }
        playingNow.invalidateAll();
        controls.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The binding's own flags are checked under the lock. The children are checked
            // afterwards, outside it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (playingNow.hasPendingBindings()) {
            return true;
        }
        if (controls.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the theme variable is known here. Any other id returns false so the caller can tell
        // the variable does not belong to this layout.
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
        // Storing the theme is only half the step. The 0x4 bit marks it dirty, and requestRebind
        // schedules the executeBindings pass that actually applies it.
        this.mTheme = Theme;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // The owner is passed down so that both included bindings observe the same lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        playingNow.setLifecycleOwner(lifecycleOwner);
        controls.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local id 0 maps to controls (bit 0x1) and id 1 to playingNow (bit 0x2). Unknown ids
        // report no change.
        switch (localFieldId) {
            case 0 :
                return onChangeControls((com.altero.pugpigbolt.databinding.ViewLiveAudioControlsBinding) object, fieldId);
            case 1 :
                return onChangePlayingNow((com.altero.pugpigbolt.databinding.ViewLiveAudioNowPlayingBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeControls(com.altero.pugpigbolt.databinding.ViewLiveAudioControlsBinding Controls, int fieldId) {
        // Only a whole-object change (BR._all) marks controls dirty. Returning true reports that
        // the binding became dirty.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePlayingNow(com.altero.pugpigbolt.databinding.ViewLiveAudioNowPlayingBinding PlayingNow, int fieldId) {
        // Same rule as for controls, using bit 0x2.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and zeroed under the lock. A setTheme that arrives after this point
        // sets a fresh bit for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;
        int audioplayerToolbarBackgroundColour = 0;
        int audioplayerBackgroundcolor = 0;
        int audioplayerToolbarTintColour = 0;
        int audioplayerToolbarTitleColour = 0;

        // The mask 0xc is the theme bit 0x4 plus the full-refresh bit 0x8. For example, flags of
        // 0x8 after invalidateAll give 0x8 & 0xc = 0x8, so colours are applied. Flags of only 0x1
        // from a child change give 0, so colours are skipped.
        if ((dirtyFlags & 0xcL) != 0) {



                // With a null theme, all four colour ints stay 0, which is a fully transparent
                // ARGB colour.
                if (theme != null) {
                    // read theme.live_audioplayer_backgroundcolor
                    audioplayerBackgroundcolor = theme.getLive_audioplayer_backgroundcolor();
                    // read theme.audioplayer_toolbar_tintColour
                    audioplayerToolbarTintColour = theme.getAudioplayer_toolbar_tintColour();
                    // read theme.live_audioplayer_toolbar_titleColour
                    audioplayerToolbarTitleColour = theme.getLive_audioplayer_toolbar_titleColour();
                    // read theme.live_audioplayer_toolbar_backgroundColour
                    audioplayerToolbarBackgroundColour = theme.getLive_audioplayer_toolbar_backgroundColour();
                }
        }
        if ((dirtyFlags & 0xcL) != 0) {

            // The theme is handed to each child even when it is null, so the children clear their
            // own colours too.
            this.controls.setTheme(theme);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.liveAudioPlayerContainer, androidx.databinding.adapters.Converters.convertColorToDrawable(audioplayerBackgroundcolor));
            this.playingNow.setTheme(theme);
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.toolbar, androidx.databinding.adapters.Converters.convertColorToDrawable(audioplayerToolbarBackgroundColour));
            this.toolbar.setTitleTextColor(audioplayerToolbarTitleColour);
            this.toolbar.setNavigationIconTint(audioplayerToolbarTintColour);
        }
        // The children's pending bindings run after their setTheme calls, so they pick up the new
        // theme in the same pass.
        executeBindingsOn(playingNow);
        executeBindingsOn(controls);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): controls
        flag 1 (0x2L): playingNow
        flag 2 (0x4L): theme
        flag 3 (0x8L): null
    flag mapping end*/
}
