/*
 * Applies a BoltTheme's colours, typefaces and text sizes to a live-audio "now playing" view. The
 * constructor collects the root's 15 views into an array by index and hands them to the
 * superclass. It then clears their tags and queues a first bind through invalidateAll. setTheme,
 * or setVariable with BR.theme, stores the theme, raises dirty bit 0x1 and requests a rebind.
 * executeBindings later takes and clears the dirty bits under the object's lock and, when either
 * known bit is set, copies every theme value onto the views. With a null theme each value stays 0,
 * 0f or null and is still applied.
 */
package com.altero.pugpigbolt.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

public class ViewLiveAudioNowPlayingBindingImpl extends ViewLiveAudioNowPlayingBinding  {

    /**
     * No included layouts exist, so mapBindings gets null here.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slots in the bindings array; the private constructor casts slots 8 to 14 by
     * these same numbers, so changing a slot here means changing the matching cast.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.guideline_30, 8);
        sViewsWithIds.put(R.id.image_frame, 9);
        sViewsWithIds.put(R.id.image, 10);
        sViewsWithIds.put(R.id.live_message, 11);
        sViewsWithIds.put(R.id.header_container, 12);
        sViewsWithIds.put(R.id.title_container, 13);
        sViewsWithIds.put(R.id.subtitle_container, 14);
    }

    public ViewLiveAudioNowPlayingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 is the length of the bindings array and must stay above the highest slot used, 14.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private ViewLiveAudioNowPlayingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of observed local fields, which matches onFieldChange always
        // returning false; the cast arguments must follow the superclass constructor's parameter
        // order.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Guideline) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[10]
            , (com.google.android.material.card.MaterialCardView) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[11]
            , (com.google.android.material.card.MaterialCardView) bindings[2]
            , (android.view.View) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.TextView) bindings[7]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.TextView) bindings[5]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
            );
        // Clears the tags of the views that receive bound values so the tags are left empty for
        // the rest of the app.
        this.heading.setTag(null);
        this.liveMessageContainer.setTag(null);
        this.liveMessageSymbol.setTag(null);
        this.liveMessageText.setTag(null);
        this.playingNothingMessage.setTag(null);
        this.playingNow.setTag(null);
        this.subtitle.setTag(null);
        this.title.setTag(null);
        // Links this binding to the root view so it can be looked up from that view later.
        setRootTag(root);
        // Queues the first bind; bit 0x2 makes executeBindings apply values even if setTheme is
        // never called, which here means the zero and null defaults.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment replaces any pending bits; 0x2 alone is enough to pass the 0x3
                // mask in executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Reads the flags under the same lock the writers use, so a bit set on another thread is
        // seen.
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
        // Only BR.theme is handled; any other id returns false, and a non-BoltTheme value passed
        // with BR.theme throws ClassCastException at the cast.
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
        // The field is written before the bit is raised, so the pass started by requestRebind
        // reads this theme; notifyPropertyChanged tells observers of this binding that the theme
        // changed.
        this.mTheme = Theme;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so field changes never mark this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and zeroed in one locked step; a setTheme arriving during binding
        // raises a fresh bit and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int theme_live_audioplayer_nowplaying_live_icon_highlightcolor = 0;
        int theme_live_audioplayer_headerview_nowplaying_track_subtitle_textcolor = 0;
        float theme_audioplayer_headerview_nowplaying_track_subtitle_fontsize = 0f;
        int theme_live_audioplayer_headerview_nowplaying_track_title_textcolor = 0;
        android.graphics.Typeface theme_live_audioplayer_headerview_nowplaying_track_subtitle_font = null;
        android.graphics.Typeface theme_live_audioplayer_headerview_nowplaying_track_title_font = null;
        android.graphics.Typeface theme_live_audioplayer_headerview_nowplaying_title_font = null;
        android.graphics.Typeface theme_live_audioplayer_nowplaying_live_icon_font = null;
        int theme_live_audioplayer_nowplaying_live_icon_textcolor = 0;
        int theme_live_audioplayer_headerview_nowplaying_title_textcolor = 0;
        float theme_audioplayer_headerview_nowplaying_track_title_fontsize = 0f;
        int theme_live_audioplayer_nowplaying_live_icon_backgroundcolor = 0;
        // mTheme is read once so every value in this pass comes from the same theme object.
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;

        // 0x3 covers both the theme bit 0x1 and the full-invalidate bit 0x2.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null theme nothing is read: colours stay 0 (fully transparent), typefaces
                // stay null and sizes stay 0f, and all of these are then applied to the views.
                if (theme != null) {
                    // read theme.live_audioplayer_nowplaying_live_icon_highlightcolor
                    theme_live_audioplayer_nowplaying_live_icon_highlightcolor = theme.getLive_audioplayer_nowplaying_live_icon_highlightcolor();
                    // read theme.audioplayer_headerview_nowplaying_track_subtitle_fontsize
                    theme_audioplayer_headerview_nowplaying_track_subtitle_fontsize = theme.getAudioplayer_headerview_nowplaying_track_subtitle_fontsize();
                    // read theme.live_audioplayer_headerview_nowplaying_track_title_textcolor
                    theme_live_audioplayer_headerview_nowplaying_track_title_textcolor = theme.getLive_audioplayer_headerview_nowplaying_track_title_textcolor();
                    // read theme.live_audioplayer_headerview_nowplaying_track_subtitle_font
                    theme_live_audioplayer_headerview_nowplaying_track_subtitle_font = theme.getLive_audioplayer_headerview_nowplaying_track_subtitle_font();
                    // read theme.live_audioplayer_headerview_nowplaying_track_title_font
                    theme_live_audioplayer_headerview_nowplaying_track_title_font = theme.getLive_audioplayer_headerview_nowplaying_track_title_font();
                    // read theme.live_audioplayer_headerview_nowplaying_title_font
                    theme_live_audioplayer_headerview_nowplaying_title_font = theme.getLive_audioplayer_headerview_nowplaying_title_font();
                    // read theme.live_audioplayer_nowplaying_live_icon_font
                    theme_live_audioplayer_nowplaying_live_icon_font = theme.getLive_audioplayer_nowplaying_live_icon_font();
                    // read theme.live_audioplayer_nowplaying_live_icon_textcolor
                    theme_live_audioplayer_nowplaying_live_icon_textcolor = theme.getLive_audioplayer_nowplaying_live_icon_textcolor();
                    // read theme.live_audioplayer_headerview_nowplaying_title_textcolor
                    theme_live_audioplayer_headerview_nowplaying_title_textcolor = theme.getLive_audioplayer_headerview_nowplaying_title_textcolor();
                    // read theme.audioplayer_headerview_nowplaying_track_title_fontsize
                    theme_audioplayer_headerview_nowplaying_track_title_fontsize = theme.getAudioplayer_headerview_nowplaying_track_title_fontsize();
                    // read theme.live_audioplayer_nowplaying_live_icon_backgroundcolor
                    theme_live_audioplayer_nowplaying_live_icon_backgroundcolor = theme.getLive_audioplayer_nowplaying_live_icon_backgroundcolor();
                    // read theme.live_audioplayer_headerview_nowplaying_track_subtitle_textcolor
                    theme_live_audioplayer_headerview_nowplaying_track_subtitle_textcolor = theme.getLive_audioplayer_headerview_nowplaying_track_subtitle_textcolor();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.heading.setTextColor(theme_live_audioplayer_headerview_nowplaying_title_textcolor);
            this.heading.setTypeface(theme_live_audioplayer_headerview_nowplaying_title_font);
            this.liveMessageContainer.setCardBackgroundColor(theme_live_audioplayer_nowplaying_live_icon_backgroundcolor);
            this.liveMessageText.setTextColor(theme_live_audioplayer_nowplaying_live_icon_textcolor);
            this.liveMessageText.setTypeface(theme_live_audioplayer_nowplaying_live_icon_font);
            // The empty-state message reuses the track title's colour, size and typeface, so
            // theming the title also themes this message.
            this.playingNothingMessage.setTextColor(theme_live_audioplayer_headerview_nowplaying_track_title_textcolor);
            // TextViewBindingAdapter.setTextSize treats the float as a pixel size, not scaled sp.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextSize(this.playingNothingMessage, theme_audioplayer_headerview_nowplaying_track_title_fontsize);
            this.playingNothingMessage.setTypeface(theme_live_audioplayer_headerview_nowplaying_track_title_font);
            this.subtitle.setTextColor(theme_live_audioplayer_headerview_nowplaying_track_subtitle_textcolor);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextSize(this.subtitle, theme_audioplayer_headerview_nowplaying_track_subtitle_fontsize);
            this.subtitle.setTypeface(theme_live_audioplayer_headerview_nowplaying_track_subtitle_font);
            this.title.setTextColor(theme_live_audioplayer_headerview_nowplaying_track_title_textcolor);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextSize(this.title, theme_audioplayer_headerview_nowplaying_track_title_fontsize);
            this.title.setTypeface(theme_live_audioplayer_headerview_nowplaying_track_title_font);
            // Background tint lists exist only from API 21; on older devices the symbol keeps its
            // layout background unchanged.
            if (getBuildSdkInt() >= 21) {

                // The single highlight colour is wrapped in a ColorStateList, so every view state
                // gets the same tint.
                this.liveMessageSymbol.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(theme_live_audioplayer_nowplaying_live_icon_highlightcolor));
            }
        }
    }
    /**
     * Pending-change bits, guarded by this object's lock: 0x1 means theme changed, 0x2 means
     * rebind everything; the all-ones start value is overwritten with 0x2 by invalidateAll in the
     * constructor.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
}
