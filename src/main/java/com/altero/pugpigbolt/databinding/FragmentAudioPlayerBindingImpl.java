/*
 * Keeps the audio player screen and its two included bindings in step with one theme. Each pass
 * colours the outer root and the toolbar, hands the same theme to nowPlaying and controls, and
 * then runs their pending bindings inside the same pass. invalidateAll, hasPendingBindings and
 * setLifecycleOwner are relayed to both children. onFieldChange turns a whole-binding change in
 * either child into a dirty bit here and a rebind request.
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

public class FragmentAudioPlayerBindingImpl extends FragmentAudioPlayerBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        // The view at slot 2 (audioPlayerContent) holds two includes; mapBindings stores the
        // binding of view_audio_now_playing in slot 3 and that of view_audio_controls in slot 4,
        // rather than plain views.
        sIncludes.setIncludes(2,
            new String[] {"view_audio_now_playing", "view_audio_controls"},
            new int[] {3, 4},
            new int[] {R.layout.view_audio_now_playing, R.layout.view_audio_controls});
        sViewsWithIds = new SparseIntArray();
        // tracklist has no binding tag and is placed in slot 5, the last of six, by id.
        sViewsWithIds.put(R.id.tracklist, 5);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public FragmentAudioPlayerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The six slots traced through the constructor are: 0 root, 1 toolbar, 2 content column, 3
        // nowPlaying, 4 controls and 5 tracklist.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentAudioPlayerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 2 reserves observer slots 0 and 1, which onFieldChange maps to
        // controls and nowPlaying.
        super(bindingComponent, root, 2
            , (android.widget.LinearLayout) bindings[2]
            , (com.altero.pugpigbolt.databinding.ViewAudioControlsBinding) bindings[4]
            , (com.altero.pugpigbolt.databinding.ViewAudioNowPlayingBinding) bindings[3]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[5]
            );
        this.audioPlayerContent.setTag(null);
        // Links controls to this binding so that its rebind requests are routed through this one
        // and it runs from executeBindings.
        setContainedBinding(this.controls);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setContainedBinding(this.nowPlaying);
        this.toolbar.setTag(null);
        setRootTag(root);
        // The constructor ends with a full refresh of this binding and both children, so the first
        // pass colours everything even without a theme.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the full-refresh bit; executeBindings tests the mask 0xc, so a refresh
                // applies colours just as a theme change does.
                mDirtyFlags = 0x8L;
        }
        // The children are invalidated as well, so their own bindings are reapplied when
        // executeBindingsOn runs them.
        nowPlaying.invalidateAll();
        controls.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in either child counts as pending here, because the children are run only
        // from this binding's pass.
        if (nowPlaying.hasPendingBindings()) {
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
            // 0x4 is the theme bit; the new theme reaches the children only when executeBindings
            // calls their setTheme.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        // Forwarded so that both children defer their rebinds by the same lifecycle as this
        // binding.
        super.setLifecycleOwner(lifecycleOwner);
        nowPlaying.setLifecycleOwner(lifecycleOwner);
        controls.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Any slot other than 0 or 1 is unknown and reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeControls((com.altero.pugpigbolt.databinding.ViewAudioControlsBinding) object, fieldId);
            case 1 :
                return onChangeNowPlaying((com.altero.pugpigbolt.databinding.ViewAudioNowPlayingBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeControls(com.altero.pugpigbolt.databinding.ViewAudioControlsBinding Controls, int fieldId) {
        // Only a whole-binding change (BR._all) is handled, and returning true makes the library
        // request a rebind. Bits 0x1 and 0x2 fall outside the 0xc test, so such a pass only reruns
        // the children at the end of executeBindings.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeNowPlaying(com.altero.pugpigbolt.databinding.ViewAudioNowPlayingBinding NowPlaying, int fieldId) {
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
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int theme_audioplayer_backgroundcolor = 0;
        int theme_audioplayer_toolbar_backgroundColour = 0;
        int theme_audioplayer_toolbar_titleColour = 0;
        int theme_audioplayer_toolbar_tintColour = 0;
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;

        // Example: setTheme raises 0x4, and 0x4 & 0xc = 4, so the colours are read. A change only
        // in a child leaves 0x1 or 0x2, which gives 0 and skips this block.
        if ((dirtyFlags & 0xcL) != 0) {



                // With a null theme all four colours stay 0, and null is passed on to both
                // children.
                if (theme != null) {
                    // read theme.audioplayer_backgroundcolor
                    theme_audioplayer_backgroundcolor = theme.getAudioplayer_backgroundcolor();
                    // read theme.audioplayer_toolbar_backgroundColour
                    theme_audioplayer_toolbar_backgroundColour = theme.getAudioplayer_toolbar_backgroundColour();
                    // read theme.audioplayer_toolbar_titleColour
                    theme_audioplayer_toolbar_titleColour = theme.getAudioplayer_toolbar_titleColour();
                    // read theme.audioplayer_toolbar_tintColour
                    theme_audioplayer_toolbar_tintColour = theme.getAudioplayer_toolbar_tintColour();
                }
        }
        if ((dirtyFlags & 0xcL) != 0) {

            // convertColorToDrawable wraps each int in a ColorDrawable, so the root and the
            // toolbar get flat colour backgrounds.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, androidx.databinding.adapters.Converters.convertColorToDrawable(theme_audioplayer_backgroundcolor));
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.toolbar, androidx.databinding.adapters.Converters.convertColorToDrawable(theme_audioplayer_toolbar_backgroundColour));
            // Setting the theme marks each child dirty, and the executeBindingsOn calls below then
            // apply it in this same pass.
            this.controls.setTheme(theme);
            this.nowPlaying.setTheme(theme);
            this.toolbar.setNavigationIconTint(theme_audioplayer_toolbar_tintColour);
            this.toolbar.setTitleTextColor(theme_audioplayer_toolbar_titleColour);
        }
        // These calls sit outside the dirty checks, so both children are run on every pass,
        // including passes caused only by their own changes.
        executeBindingsOn(nowPlaying);
        executeBindingsOn(controls);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): controls
        flag 1 (0x2L): nowPlaying
        flag 2 (0x4L): theme
        flag 3 (0x8L): null
    flag mapping end*/
    //end
}
