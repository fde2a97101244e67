/*
 * Binds a section header row: background, title and text colour from the section, an optional
 * audio button, and a drop-down arrow that flips an expanded flag. After bindData, the owning
 * adapter can show or hide the audio button and the arrow, set the arrow state, and register a
 * toggle listener. A click on the arrow flips the stored state, swaps the icon and reports the new
 * value to that listener.
 */
package com.elrora.mobile;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpig.ui.PPTheme;
import com.altero.pugpig.util.RunnableWith;
import com.altero.pugpigaudio.domain.AudioItem;

import java.util.ArrayList;

class HeaderViewHolder extends RecyclerView.ViewHolder {
    final TextView title;
    final ImageView dropDownIcon;
    final ImageView audio;
    /**
     * Headers start expanded. The flag only changes through setToggleState.
     */
    private Boolean expanded = true;
    private RunnableWith<Boolean> onToggled = null;
    public HeaderViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        dropDownIcon = itemView.findViewById(R.id.drop_down_icon);
        audio = itemView.findViewById(R.id.audio);

        // A transparent background is used for styling because bindData paints each row in its own
        // section colour.
        PPTheme.currentTheme().styleTextViewWithName(title, Utils.themeNameForArticlesElement("Header"), 18, Color.TRANSPARENT);
    }

    public HeaderViewHolder(ViewGroup parent) {
        this(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.header, parent, false));
    }

    public void bindData(AdapterItem.HeaderItem item, RunnableWith2<String, ArrayList<AudioItem>> onAudioClicked) {
        itemView.setBackgroundColor(item.section.getColour());
        title.setText(item.section.getTitle());
        title.setTextColor(item.section.getTextColour());

        // With a null callback the audio button's visibility is left as the layout or the previous
        // bind set it.
        if(onAudioClicked != null) {
            final ArrayList<AudioItem> audio = item.section.getAudioItems();
            if(!audio.isEmpty()) {
                this.audio.setColorFilter(item.section.getTextColour());
                this.audio.setVisibility(View.VISIBLE);
                this.audio.setOnClickListener((v) -> onAudioClicked.run(item.section.getTitle(), audio));
            }
            else
                this.audio.setVisibility(View.GONE);
        }

        // The arrow is hidden on every bind, so a caller has to call setToggleIsVisible(true)
        // afterwards to show it.
        dropDownIcon.setVisibility(View.GONE);
        dropDownIcon.setColorFilter(item.section.getTextColour());
        dropDownIcon.setOnClickListener((v) -> {
            // The state is flipped before the listener runs, so the listener receives the new
            // value: true after expanding, false after collapsing.
            setToggleState(!expanded);
            if(onToggled != null)
                onToggled.run(expanded);
        });
    }

    public void setAudioIsVisible(boolean isVisible) {
        audio.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setOnToggled(RunnableWith<Boolean> onToggled) {
        this.onToggled = onToggled;
    }

    public void setToggleIsVisible(boolean isVisible) {
        dropDownIcon.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setToggleState(Boolean expanded) {
        this.expanded = expanded;
        // The up arrow means expanded and the down arrow means collapsed.
        dropDownIcon.setImageResource(expanded ?
                R.drawable.ic_baseline_keyboard_arrow_up_24 : R.drawable.ic_baseline_keyboard_arrow_down_24);
    }
}
