/*
 * Binds the audio control bar to a theme. It keeps references to the bar's views, and each time
 * the theme is set or everything is invalidated it schedules a rebind. That pass reads three
 * colours from the theme and applies them as tints, text colours and the bar's background. The
 * dirty-flag long is the shared state: setTheme and invalidateAll set bits in it under the
 * instance lock, hasPendingBindings reads it, and executeBindings takes and clears it before
 * touching any view. The constructor must run mapBindings first, because every view field comes
 * out of the array it fills.
 */
package com.altero.pugpigbolt.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

public class ViewAudioControlsBindingImpl extends ViewAudioControlsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views reached by id rather than by binding tag get fixed slots here: the play/pause
        // container at 10 and the button at 11. They sit after the tagged views, which fill slots
        // 0 to 9.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.play_pause_container, 10);
        sViewsWithIds.put(R.id.play_pause, 11);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ViewAudioControlsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree once and fills a 12-slot array, one slot per view the
        // binding keeps; the private constructor then casts the slots into fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ViewAudioControlsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the super constructor's parameter order, not slot order: slot 6 is the
        // buffering ProgressBar and slot 1 the SeekBar. The 0 means no observable fields are
        // tracked, which is why onFieldChange never reacts.
        super(bindingComponent, root, 0
            , (android.widget.ProgressBar) bindings[6]
            , (android.widget.TextView) bindings[2]
            , (com.altero.pugpigaudio.ui.views.AudioPlayPauseButton) bindings[11]
            , (android.widget.FrameLayout) bindings[10]
            , (com.altero.pugpigaudio.ui.views.AudioMaterialButton) bindings[9]
            , (android.widget.TextView) bindings[3]
            , (com.altero.pugpigaudio.ui.views.AudioImageButton) bindings[5]
            , (com.altero.pugpigaudio.ui.views.AudioImageButton) bindings[7]
            , (android.widget.SeekBar) bindings[1]
            , (com.altero.pugpigaudio.ui.views.AudioImageButton) bindings[4]
            , (com.altero.pugpigaudio.ui.views.AudioImageButton) bindings[8]
            );
        // The tags on these views only served to locate them during mapBindings, so each is
        // cleared to null afterwards.
        this.buffering.setTag(null);
        this.elapsed.setTag(null);
        this.playbackRate.setTag(null);
        this.remaining.setTag(null);
        this.seekBack.setTag(null);
        this.seekForward.setTag(null);
        this.seekbar.setTag(null);
        this.skipBack.setTag(null);
        this.skipForward.setTag(null);
        // Slot 0 is the root LinearLayout. It is kept privately because only this class sets its
        // background.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Stores this binding on the root, so a later bind or getBinding call on the same view
        // finds it.
        setRootTag(root);
        // Marks everything dirty, so the first pass applies colours even if no theme is ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the full-refresh flag. executeBindings masks with 0x3, so either this bit
                // or the theme bit triggers a complete refresh.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any nonzero bit counts as pending, including the all-ones start value.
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
        // The field is written before the flag, so the pass the flag triggers sees the new theme.
        // A null theme is accepted and leads to colour 0 everywhere.
        this.mTheme = Theme;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of the bindable theme property; this is separate from scheduling the
        // refresh of the views.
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
        // Taking and zeroing the flags under the lock means a setTheme arriving during this pass
        // sets a fresh bit and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The colours start at 0, so with a null theme every view gets colour 0, which is fully
        // transparent.
        int theme_audioplayer_control_backgroundcolor = 0;
        int theme_audioplayer_control_playbutton_tintcolor = 0;
        int theme_audioplayer_headerview_nowplaying_track_subtitle_textcolor = 0;
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;

        if ((dirtyFlags & 0x3L) != 0) {



                if (theme != null) {
                    // read theme.audioplayer_control_backgroundcolor
                    theme_audioplayer_control_backgroundcolor = theme.getAudioplayer_control_backgroundcolor();
                    // read theme.audioplayer_control_playbutton_tintcolor
                    theme_audioplayer_control_playbutton_tintcolor = theme.getAudioplayer_control_playbutton_tintcolor();
                    // read theme.audioplayer_headerview_nowplaying_track_subtitle_textcolor
                    theme_audioplayer_headerview_nowplaying_track_subtitle_textcolor = theme.getAudioplayer_headerview_nowplaying_track_subtitle_textcolor();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // setIndeterminateTintList exists only from API 21; on older devices the ProgressBar
            // keeps its own tint.
            if(getBuildSdkInt() >= 21) {

                this.buffering.setIndeterminateTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(theme_audioplayer_control_playbutton_tintcolor));
            }
            // One ColorStateList made from the play-button tint colour is shared by the SeekBar's
            // progress and thumb and by the four image buttons. ImageViewCompat applies the tint
            // below API 21 as well.
            android.content.res.ColorStateList tint = androidx.databinding.adapters.Converters.convertColorToColorStateList(theme_audioplayer_control_playbutton_tintcolor);
            this.seekbar.setProgressTintList(tint);
            this.seekbar.setThumbTintList(tint);
            androidx.core.widget.ImageViewCompat.setImageTintList(this.skipBack, tint);
            androidx.core.widget.ImageViewCompat.setImageTintList(this.seekBack, tint);
            androidx.core.widget.ImageViewCompat.setImageTintList(this.seekForward, tint);
            androidx.core.widget.ImageViewCompat.setImageTintList(this.skipForward, tint);
            this.playbackRate.setTextColor(theme_audioplayer_control_playbutton_tintcolor);
            // Elapsed and remaining time both take the now-playing subtitle colour, while the
            // playback-rate text uses the button tint colour.
            this.elapsed.setTextColor(theme_audioplayer_headerview_nowplaying_track_subtitle_textcolor);
            this.remaining.setTextColor(theme_audioplayer_headerview_nowplaying_track_subtitle_textcolor);
            // The root's background is replaced with a ColorDrawable of the control background
            // colour, dropping whatever background the layout gave it.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, androidx.databinding.adapters.Converters.convertColorToDrawable(theme_audioplayer_control_backgroundcolor));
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
