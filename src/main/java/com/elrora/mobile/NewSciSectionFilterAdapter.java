/*
 * Lists sections and their subsections as a filter: each section header is followed by one row per
 * subsection. Tapping a subsection row records it as selected and builds a copy of its section
 * that holds only that subsection. That copy is passed to the onFilterSection callback, and the
 * rows are then rebound so the selected one is highlighted.
 */
package com.elrora.mobile;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpig.util.RunnableWith;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewSciSectionFilterAdapter extends StickyHeaderAdapter {
    final RunnableWith<List<ToCSection>> onFilterSection;
    /**
     * Compared by reference when binding. Because setData creates new items, a selection made
     * before a rebuild matches no row afterwards.
     */
    private AdapterItem.SubHeaderItem selectedSubSection;

    public NewSciSectionFilterAdapter(RecyclerView recyclerView, RunnableWith<List<ToCSection>> onFilterSection) {
        super(recyclerView);
        this.onFilterSection = onFilterSection;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final AdapterItem.Item item = items.get(position);
        if(item.getType() == AdapterItem.ITEM_HEADER)
            ((HeaderViewHolder)holder).bindData((AdapterItem.HeaderItem)item, getAudioHeaderClicked());
        else
            ((SubHeaderViewHolder)holder).bindData((AdapterItem.SubHeaderItem)item, item == selectedSubSection);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every type other than a header becomes a subsection row, which reports taps back to
        // onSubSectionClicked.
        if(viewType == AdapterItem.ITEM_HEADER)
            return new HeaderViewHolder(parent);
        else
            return new SubHeaderViewHolder(parent, this::onSubSectionClicked);
    }

    public void onSubSectionClicked(AdapterItem.SubHeaderItem item) {
        selectedSubSection = item;
        // The stored index picks the tapped collection out of its section's subsection list.
        ToCArticleCollection collection = selectedSubSection.section.getSubSections().get(selectedSubSection.index);
        // The new section keeps the original title and colours but contains only the chosen
        // collection.
        ToCSection singleSection = new ToCSection(
                selectedSubSection.section.getTitle(),
                collection,
                selectedSubSection.section.getColour(),
                selectedSubSection.section.getTextColour());
        onFilterSection.run(Collections.singletonList(singleSection));

        notifyDataSetChanged();
    }

    public void setData(ArrayList<ToCSection> sections) {
        items.clear();

        for(ToCSection section : sections) {
            items.add(new AdapterItem.HeaderItem(section));

            for(ToCArticleCollection collection : section.getSubSections())
                items.add(new AdapterItem.SubHeaderItem(section, section.getSubSections().indexOf(collection)));
        }

        notifyDataSetChanged();
    }
}
