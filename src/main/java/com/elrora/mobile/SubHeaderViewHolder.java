/*
 * A RecyclerView holder for one subsection row. It inflates the subsection layout and applies
 * theme styling to the title and the separator once, at construction. bindData then colours the
 * row and its selection marker for the selected state, fills in the subsection title, and routes
 * taps to the supplied callback.
 */
package com.elrora.mobile;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpig.ui.PPTheme;
import com.altero.pugpig.util.RunnableWith;

class SubHeaderViewHolder extends RecyclerView.ViewHolder {
    /**
     * Field initializers run after the super constructor call, so itemView is already inflated
     * when these lookups happen.
     */
    final View selectedIdentifier = itemView.findViewById(R.id.selected_identifier);
    final TextView title = itemView.findViewById(R.id.title);
    final RunnableWith<AdapterItem.SubHeaderItem> onClicked;
    final PPTheme theme;

    public SubHeaderViewHolder(ViewGroup parent, RunnableWith<AdapterItem.SubHeaderItem> onClicked) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.subheader, parent, false));

        this.onClicked = onClicked;

        theme = PPTheme.currentTheme();

        String themeName = Utils.themeNameForSectionElement("Cell");
        theme.styleTextViewWithName(title, themeName, 18, Color.WHITE);

        int separatorColor = theme.colorForKey(Utils.themeNameForSectionElement("SeparatorColor"));
        View separator = itemView.findViewById(R.id.separator_line);
        separator.setBackgroundColor(separatorColor);
    }

    public void bindData(AdapterItem.SubHeaderItem item, boolean selected) {
        // item.index must be a valid position in the section's subsection list.
        ToCArticleCollection articleCollection = item.section.getSubSections().get(item.index);

        // The listener is replaced on every bind, so a recycled holder reports the item it
        // currently shows.
        itemView.setOnClickListener(v -> this.onClicked.run(item));
        int backgroundColor = Color.WHITE;
        if (selected) {
            backgroundColor = theme.colorForKey(Utils.themeNameForSectionElement("SelectedBackground"));
        }
        itemView.setBackgroundColor(backgroundColor);

        // When the row is not selected, both the row and the marker are white, so the marker
        // blends into the row.
        int selectedIdentifierColor = Color.WHITE;
        if (selected) {
            selectedIdentifierColor = theme.colorForKey(Utils.themeNameForSectionElement("SelectedIdentifier"));
        }
        selectedIdentifier.setBackgroundColor(selectedIdentifierColor);

        title.setText(articleCollection.getTitle());
    }

    public void setSelectedIndicatorVisible(boolean visible) {
        // GONE also removes the marker's space from the layout, unlike the white colouring used in
        // bindData.
        selectedIdentifier.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
