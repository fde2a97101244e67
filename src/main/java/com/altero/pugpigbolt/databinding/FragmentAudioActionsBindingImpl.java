/*
 * Applies the bound theme's colours to the audio actions layout. setTheme stores the theme, raises
 * dirty bit 0x1 and asks for a rebind, while invalidateAll sets bit 0x2 for a full refresh. On the
 * next pass executeBindings takes and clears the bits and, when either is set, reads two colours
 * from the theme: one for the three header texts and one for the six action buttons. mDirtyFlags
 * is the only mutable state, and after its initializer it is read and written only inside
 * synchronized(this) blocks.
 */
package com.altero.pugpigbolt.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

public class FragmentAudioActionsBindingImpl extends FragmentAudioActionsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // header_container goes to slot 10 and header_icon to slot 11 by id; the nine tagged views
        // fill slots 1 to 9.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.header_container, 10);
        sViewsWithIds.put(R.id.header_icon, 11);
    }

    public FragmentAudioActionsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree once and fills a 12-slot array; the private
        // constructor then casts each slot to its field, so the slot numbers must match the
        // layout.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private FragmentAudioActionsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.altero.pugpigaudio.ui.views.AudioMaterialButton) bindings[6]
            , (com.altero.pugpigaudio.ui.views.AudioMaterialButton) bindings[7]
            , (com.altero.pugpigaudio.ui.views.AudioMaterialButton) bindings[8]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            , (com.altero.pugpigaudio.ui.views.AudioMaterialButton) bindings[5]
            , (com.altero.pugpigaudio.ui.views.AudioMaterialButton) bindings[4]
            , (com.altero.pugpigaudio.ui.views.AudioMaterialButton) bindings[9]
            );
        // Clears the binding tags that mapBindings used to find these views; headerContainer and
        // headerIcon need no clearing because they were found by id.
        this.addToQueue.setTag(null);
        this.goToParent.setTag(null);
        this.goToQueue.setTag(null);
        this.headerDuration.setTag(null);
        this.headerSubtitle.setTag(null);
        this.headerTitle.setTag(null);
        this.playNext.setTag(null);
        this.playNow.setTag(null);
        this.share.setTag(null);
        // Stores this binding on the root view so that DataBindingUtil.getBinding(root) can return
        // it later.
        setRootTag(root);
        // Marks everything dirty so the first pass applies colours even if setTheme is never
        // called; with no theme, both colours are 0.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs; 0x2 alone is enough because executeBindings tests the
                // mask 0x3, which also covers a pending 0x1.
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

    /**
     * Lets generic code set the theme by id, and returns false for any other id so the caller
     * knows the value was ignored. A value that is not a BoltTheme passed under BR.theme throws
     * ClassCastException at the cast.
     */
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
        // The theme is stored before the dirty bit is raised, so a pass that consumes bit 0x1
        // reads the new value.
        this.mTheme = Theme;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners registered on this binding first; requestRebind then schedules
        // executeBindings instead of running it at once.
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    /**
     * There are no observed fields (the local field count is 0), so there is never a field change
     * to react to.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes a snapshot and clears under the lock, so a setTheme that lands during the pass
        // sets a fresh bit and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int theme_audioplayer_actions_header_title_textcolor = 0;
        int theme_audioplayer_actions_button_textcolor = 0;
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;

        // Either bit counts: 0x1 means a new theme and 0x2 a full refresh. Example: after
        // construction the flags are 0x2, and 0x2 & 0x3 = 2, so the colours are applied once.
        if ((dirtyFlags & 0x3L) != 0) {



                // A null theme leaves both colours at 0, so the texts are set to fully transparent
                // (ARGB 0x00000000).
                if (theme != null) {
                    // read theme.audioplayer_actions_header_title_textcolor
                    theme_audioplayer_actions_header_title_textcolor = theme.getAudioplayer_actions_header_title_textcolor();
                    // read theme.audioplayer_actions_button_textcolor
                    theme_audioplayer_actions_button_textcolor = theme.getAudioplayer_actions_button_textcolor();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // All six buttons share the button colour, and the title, subtitle and duration of the
            // header share the header colour.
            this.addToQueue.setTextColor(theme_audioplayer_actions_button_textcolor);
            this.goToParent.setTextColor(theme_audioplayer_actions_button_textcolor);
            this.goToQueue.setTextColor(theme_audioplayer_actions_button_textcolor);
            this.headerDuration.setTextColor(theme_audioplayer_actions_header_title_textcolor);
            this.headerSubtitle.setTextColor(theme_audioplayer_actions_header_title_textcolor);
            this.headerTitle.setTextColor(theme_audioplayer_actions_header_title_textcolor);
            this.playNext.setTextColor(theme_audioplayer_actions_button_textcolor);
            this.playNow.setTextColor(theme_audioplayer_actions_button_textcolor);
            this.share.setTextColor(theme_audioplayer_actions_button_textcolor);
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
