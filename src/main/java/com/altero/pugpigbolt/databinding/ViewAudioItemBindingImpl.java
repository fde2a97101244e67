/*
 * Concrete binding for a track row that colours the row from the theme: its background, the
 * separator, the title, and the subtitle and duration texts. Views that receive theme values are
 * found by binding tag, and the rest by id. setTheme and invalidateAll set dirty bits and request
 * a rebind. executeBindings then takes those bits, reads four colours and applies them together.
 */
package com.altero.pugpigbolt.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

public class ViewAudioItemBindingImpl extends ViewAudioItemBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views without bound values are found by id into slots 5 to 10. Slots 1 to 4 hold the
        // tagged title, subtitle, duration and separator, and slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.handle, 5);
        sViewsWithIds.put(R.id.handle_space, 6);
        sViewsWithIds.put(R.id.image, 7);
        sViewsWithIds.put(R.id.download_frame, 8);
        sViewsWithIds.put(R.id.download, 9);
        sViewsWithIds.put(R.id.downloading, 10);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ViewAudioItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Eleven slots, one per kept view including the root.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ViewAudioItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the super constructor's parameter order, not slot order: slot 9 is the
        // download icon and slot 10 the downloading icon.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[9]
            , (android.widget.FrameLayout) bindings[8]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.Space) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (android.view.View) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // These tags only served to find the views during mapping, so each is cleared.
        this.duration.setTag(null);
        // The root row LinearLayout, kept privately so its background can be set from the theme.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.separator.setTag(null);
        this.subtitle.setTag(null);
        this.title.setTag(null);
        // Stores the binding on the root, so a bind call on the same view returns this instance.
        setRootTag(root);
        // Raises the full-refresh bit, so the first pass colours the row even before a theme is
        // set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x2 replaces any pending theme bit; the full refresh covers that case
                // anyway.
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
        // Written before the flag is set, so the scheduled pass reads the new theme. A null theme
        // is allowed.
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
        // Snapshot and clear under the lock, so a theme set mid-pass raises a new bit and is
        // picked up by the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // All four colours start at 0, so a null theme leaves the row, the separator and the texts
        // fully transparent.
        int theme_audioplayer_tracklist_cell_backgroundcolor = 0;
        int theme_audioplayer_tracklist_cell_title_textcolor = 0;
        int theme_audioplayer_tracklist_cell_subtitle_textcolor = 0;
        int theme_audioplayer_headerview_separatorcolor = 0;
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;

        if ((dirtyFlags & 0x3L) != 0) {



                // All four colours are read together, so a row never mixes colours from two themes
                // within one pass.
                if (theme != null) {
                    // read theme.audioplayer_tracklist_cell_backgroundcolor
                    theme_audioplayer_tracklist_cell_backgroundcolor = theme.getAudioplayer_tracklist_cell_backgroundcolor();
                    // read theme.audioplayer_tracklist_cell_title_textcolor
                    theme_audioplayer_tracklist_cell_title_textcolor = theme.getAudioplayer_tracklist_cell_title_textcolor();
                    // read theme.audioplayer_tracklist_cell_subtitle_textcolor
                    theme_audioplayer_tracklist_cell_subtitle_textcolor = theme.getAudioplayer_tracklist_cell_subtitle_textcolor();
                    // read theme.audioplayer_headerview_separatorcolor
                    theme_audioplayer_headerview_separatorcolor = theme.getAudioplayer_headerview_separatorcolor();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The root's background is replaced with a ColorDrawable, dropping any background the
            // layout gave it.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView0, androidx.databinding.adapters.Converters.convertColorToDrawable(theme_audioplayer_tracklist_cell_backgroundcolor));
            // The separator takes the header separator colour, not a track-list colour.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.separator, androidx.databinding.adapters.Converters.convertColorToDrawable(theme_audioplayer_headerview_separatorcolor));
            // Duration shares the subtitle colour, so changing that one theme value recolours both
            // texts.
            this.duration.setTextColor(theme_audioplayer_tracklist_cell_subtitle_textcolor);
            this.subtitle.setTextColor(theme_audioplayer_tracklist_cell_subtitle_textcolor);
            this.title.setTextColor(theme_audioplayer_tracklist_cell_title_textcolor);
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
