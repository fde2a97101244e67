package com.elrora.mobile;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * NewSciSectionNavigationAdapter manages 2 levels of section/subsection 
 * headers/cells. Cellls have text (but no images). Headers have text, and can
 * be expanded/contracted (collapsed). Header text/background is styled
 * differently to cells.
 */
public class NewSciSectionNavigationAdapter extends StickyHeaderAdapter {

    /*
    ** VARIABLES
     */
    private ArrayList<AdapterItem.Item> allItems = new ArrayList<>();
    /**
     * Expanded state per section. setData starts every section expanded, and bindHeader reads this
     * map to set the toggle, so it needs an entry for each section shown.
     */
    final HashMap<ToCSection, Boolean> navigationSectionExpanded = new HashMap<>();
    /**
     * Per section, the half-open range [first, second) of its subsection rows within allItems, not
     * within items. For example, section A with 2 subsections and section B with 3 give A (1, 3)
     * and B (4, 7).
     */
    final HashMap<ToCSection, Pair<Integer, Integer>> sectionRange = new HashMap<>();
    final RunnableWith2<ToCSection, String> onNavigateToSection;

    /*
    ** PRIVATE METHODS
     */
    private void bindHeader(HeaderViewHolder holder, AdapterItem.HeaderItem h, int headerPos) {
        holder.bindData(h, getAudioHeaderClicked());
        
        holder.setToggleIsVisible(true);
        holder.setAudioIsVisible(false);
        holder.setToggleState(navigationSectionExpanded.get(h.section));
        holder.setOnToggled((sectionExpanded) ->
                onHeaderToggled(sectionExpanded, h, headerPos));
    }

    /*
    ** @brief Callback for when a section header is tapped
    ** @param sectionExpanded Whether the section was expanded or not
    ** @param h The section header tapped
    ** @param headerPos The position of the header
     */
    private void onHeaderToggled(Boolean sectionExpanded, AdapterItem.HeaderItem h, int headerPos) {
        navigationSectionExpanded.put(h.section, sectionExpanded);
        Pair<Integer, Integer> rg = sectionRange.get(h.section);
        if (rg != null) {
            int pos = headerPos + 1;

            if (sectionExpanded) {
                // Copied from allItems, the fully expanded list, because a collapsed section's
                // rows are no longer in items.
                ArrayList<AdapterItem.Item> rangeItems = new ArrayList<>(allItems.subList(rg.first, rg.second));
                items.addAll(pos, rangeItems);
            } else {
                // Removes as many rows as the section owns, starting just after its header. A
                // range of (4, 7) removes 3 rows whatever the header's current position.
                items.subList(pos, pos + rg.second - rg.first).clear();
            }
            // A whole-list refresh rebinds every header, so each toggle callback picks up the
            // header's new position after rows above it were added or removed.
            notifyDataSetChanged();
        }
    }

    public NewSciSectionNavigationAdapter(RecyclerView rv, RunnableWith2<ToCSection, String> onNavigateToSection) {
        super(rv);

        this.onNavigateToSection = onNavigateToSection;
    }

    /*
    ** PUBLIC METHODS
     */

    /*
    ** @brief Bind a section header view
    ** @param view The section header view to bind to
    ** @param headerPos The position of the header
     */
    @Override
    public void bindHeaderData(View view, int headerPos) {
        super.bindHeaderData(view, headerPos);

        AdapterItem.Item item = items.get(headerPos);
        
        // The pinned header view is reused for whichever section header sits at headerPos, so it
        // has to have been created as a HeaderViewHolder.
        HeaderViewHolder hv = (HeaderViewHolder) stickyHeader;
        bindHeader(hv, (AdapterItem.HeaderItem) item, headerPos);
    }

    /*
    ** @brief Bind the view holder at the passed position
    ** @param holder Recycler view ViewHolder for the cell to bind to
    ** @param position Position of the row to bind
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AdapterItem.Item item = items.get(position);

        // Any type other than a section header is bound as a subsection row. This must agree with
        // the test in onCreateViewHolder.
        if (item.getType() == AdapterItem.ITEM_HEADER) {
            AdapterItem.HeaderItem h = (AdapterItem.HeaderItem) item;
            HeaderViewHolder hv = (HeaderViewHolder) holder;
            bindHeader(hv, h, position);
        } else {
            SubHeaderViewHolder ch = (SubHeaderViewHolder) holder;
            AdapterItem.SubHeaderItem chi = (AdapterItem.SubHeaderItem) item;
            ch.bindData(chi, false); // No indicator!
        }
    }

    /*
    ** @brief Create the recylcer view ViewHolder for a row type
    ** @param parent RecyclerView that the cell will be used in
    ** @param viewType Type of cell
    ** @return Fully created ViewHolder for the row
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == AdapterItem.ITEM_HEADER) {
            return new HeaderViewHolder(parent);
        } else {
            SubHeaderViewHolder sh = new SubHeaderViewHolder(parent, this::onSubSectionClicked);

            // "Hide" the selected indicator
            sh.setSelectedIndicatorVisible(false);

            return sh;
        }
    }

    /*
    ** @brief Called when a subsection header is clicked
    ** @param h The section cell tapped
     */
    public void onSubSectionClicked(AdapterItem.SubHeaderItem h) {
        // h.index is the subsection's position in its section's list, so the title passed on
        // belongs to the tapped row.
        onNavigateToSection.run(h.section, h.section.getSubSections().get(h.index).getTitle());
    }

    /*
    ** @brief Creates the data to display for the sections
    ** @param sections All the sections to display
     */
    public void setData(ArrayList<ToCSection> sections) {
        items.clear();
        navigationSectionExpanded.clear();

        for (ToCSection section: sections) {
            items.add(new AdapterItem.HeaderItem(section));
            navigationSectionExpanded.put(section, true);

            // Index of the first subsection row, read after the header has been added.
            int ix = items.size();

            for (ToCArticleCollection collection: section.getSubSections()) {
                items.add(new AdapterItem.SubHeaderItem(section, section.getSubSections().indexOf(collection)));

            }

            // The end is exclusive. A section with no subsections gets an empty range, so toggling
            // it adds or removes nothing.
            sectionRange.put(section, new Pair<>(ix, items.size()));
        }

        // Snapshot of the fully expanded list, which collapse and expand work against.
        this.allItems = new ArrayList<>(items);
        notifyDataSetChanged();
    }
}
