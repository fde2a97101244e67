/*
 * Styles the now-playing views from the theme. The layout's five views are mapped into numbered
 * slots, and a two-bit dirty mask records what needs redoing. setTheme and invalidateAll only set
 * bits and request a rebind. executeBindings later takes and clears the mask under the lock, reads
 * the theme's track title and subtitle sizes and colours, and applies them to the three text
 * views. The image view is mapped but not styled here.
 */
package com.altero.pugpigbolt.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

public class ViewAudioNowPlayingBindingImpl extends ViewAudioNowPlayingBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Only the image view is looked up by its id, into slot 4; slots 0 to 3 are the views the
        // layout marks for binding.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.image, 4);
    }

    public ViewAudioNowPlayingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree once and returns five views indexed by slot, which
        // the private constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private ViewAudioNowPlayingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the root LinearLayout, 1 the title, 2 the subtitle, 3 the nothing-playing
        // message and 4 the image; the count 0 means no observable fields are watched.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[0]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // Clears the binding markers on the four marked views once they are mapped; the image,
        // found by id, is left alone.
        this.nowPlaying.setTag(null);
        this.playingNothingMessage.setTag(null);
        this.subtitle.setTag(null);
        this.title.setTag(null);
        // Tags the root with this binding so a later bind or DataBindingUtil.getBinding on that
        // view returns this instance.
        setRootTag(root);
        // Marks everything dirty so the first pass styles the views even if no theme is ever set;
        // with no theme they get size 0 and colour 0.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: bit 0x2 on its own stands for a full refresh, which
                // executeBindings handles like a theme change because it tests the mask 0x3.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from a setTheme or invalidateAll call until executeBindings clears the mask.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the theme variable exists here; any other id returns false so the caller knows it
        // was not taken, and a value of another type fails the cast.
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
        // The field is written before the bit is set under the lock, so a pass that takes bit 0x1
        // finds the new theme.
        this.mTheme = Theme;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners on BR.theme, then asks for a pass; several calls before that pass are
        // handled by one pass.
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so only setTheme and invalidateAll can trigger a
        // rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes and clears the mask in one locked step, so a setTheme arriving during the pass
            // sets a fresh bit and gets a pass of its own.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These stay 0 when the theme is null: text size 0 and colour 0, which is fully
        // transparent.
        int theme_audioplayer_headerview_nowplaying_track_title_textcolor = 0;
        float theme_audioplayer_headerview_nowplaying_track_title_fontsize = 0f;
        int theme_audioplayer_headerview_nowplaying_track_subtitle_textcolor = 0;
        float theme_audioplayer_headerview_nowplaying_track_subtitle_fontsize = 0f;
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;

        // Either bit, theme (0x1) or full refresh (0x2), rereads all four values.
        if ((dirtyFlags & 0x3L) != 0) {



                if (theme != null) {
                    // read theme.audioplayer_headerview_nowplaying_track_title_textcolor
                    theme_audioplayer_headerview_nowplaying_track_title_textcolor = theme.getAudioplayer_headerview_nowplaying_track_title_textcolor();
                    // read theme.audioplayer_headerview_nowplaying_track_title_fontsize
                    theme_audioplayer_headerview_nowplaying_track_title_fontsize = theme.getAudioplayer_headerview_nowplaying_track_title_fontsize();
                    // read theme.audioplayer_headerview_nowplaying_track_subtitle_textcolor
                    theme_audioplayer_headerview_nowplaying_track_subtitle_textcolor = theme.getAudioplayer_headerview_nowplaying_track_subtitle_textcolor();
                    // read theme.audioplayer_headerview_nowplaying_track_subtitle_fontsize
                    theme_audioplayer_headerview_nowplaying_track_subtitle_fontsize = theme.getAudioplayer_headerview_nowplaying_track_subtitle_fontsize();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The adapter sets the size in pixels, which is why BoltTheme stores these sizes
            // already converted from sp: 18 sp at a scaled density of 2 arrives as 36 px.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextSize(this.playingNothingMessage, theme_audioplayer_headerview_nowplaying_track_title_fontsize);
            // The nothing-playing message takes the track title's size and colour rather than keys
            // of its own.
            this.playingNothingMessage.setTextColor(theme_audioplayer_headerview_nowplaying_track_title_textcolor);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextSize(this.subtitle, theme_audioplayer_headerview_nowplaying_track_subtitle_fontsize);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextSize(this.title, theme_audioplayer_headerview_nowplaying_track_title_fontsize);
            this.subtitle.setTextColor(theme_audioplayer_headerview_nowplaying_track_subtitle_textcolor);
            this.title.setTextColor(theme_audioplayer_headerview_nowplaying_track_title_textcolor);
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
