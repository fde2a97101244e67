/*
 * Feeds the contents RecyclerView. setData flattens an optional document and its sections into one
 * item list: an edition control row first, then for each section a header followed by its
 * articles. The position of each header is remembered for later scrolling. onCreateViewHolder and
 * onBindViewHolder map item types to holders, and a stored page token highlights the selected
 * article. items, recyclerView, stickyHeader and stickyHeaderDecoration are inherited from
 * StickyHeaderAdapter.
 */
package com.elrora.mobile;

import android.os.Handler;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.datasource.PPUniquePageToken;
import com.altero.pugpig.ui.tableofcontents.RecyclerViewDelegate;
import com.altero.pugpigaudio.domain.AudioItem;
import com.altero.pugpigaudio.ui.actions.AudioActionsBottomSheet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewSciContentAdapter extends StickyHeaderAdapter {
    private final RecyclerViewDelegate recyclerViewDelegate;
    private final FragmentManager fragmentManager;
    private PPUniquePageToken selectedArticleToken;
    /**
     * Maps each section to the list position of its header. It is rebuilt by setData and looked up
     * by navigateToSubSection.
     */
    private HashMap<ToCSection, Integer> sectionIndexes = new HashMap<>();

    public NewSciContentAdapter(RecyclerView recyclerView, RecyclerViewDelegate delegate, FragmentManager fragmentManager) {
        super(recyclerView);
        recyclerViewDelegate = delegate;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Article audio opens the plain base sheet, so no edition or section analytics event is
     * tracked for it.
     */
    private void onAudioArticleClicked(ArrayList<AudioItem> audio) {
        AudioActionsBottomSheet popup = new AudioActionsBottomSheet(audio);
        popup.show(this.fragmentManager, "");
    }

    @Override
    protected FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public void navigateToSubSection(ToCSection section, String subSectionTitle) {
        final Integer sectionIndex;
        if(sectionIndexes.containsKey(section))
            sectionIndex = sectionIndexes.get(section);
        else
            sectionIndex = null;
        // Scrolling happens only when a layout manager is attached and the section appears in the
        // current data. Otherwise the call does nothing.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
        if(linearLayoutManager != null && sectionIndex != null) {
            if(sectionIndex >= 0) {
                // The scan starts at the section's header and runs to the end of the list, not
                // just to the next header.
                final List<AdapterItem.Item> subList = items.subList(sectionIndex, items.size());
                for(AdapterItem.Item item : subList) {
                    if(item instanceof AdapterItem.ArticleItem && ((AdapterItem.ArticleItem) item).subSection.equals(subSectionTitle)) {
                        // The offset leaves room for the pinned header, using its measured height
                        // or 138 when no sticky header exists yet.
                        int stickyHeaderHeight = stickyHeader != null ? stickyHeader.itemView.getMeasuredHeight() : 138;
                        // Item does not override equals, so indexOf finds this exact item and
                        // returns its position in the full list.
                        linearLayoutManager.scrollToPositionWithOffset(items.indexOf(item), stickyHeaderHeight);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final AdapterItem.Item item = items.get(position);
        // Any type other than edition control or header is bound as an article, which covers both
        // plain and feature rows.
        if(item.getType() == AdapterItem.ITEM_EDITION_CONTROL) {
            ((EditionControlViewHolder)holder).bindData((AdapterItem.EditionControlItem)item);
        }
        else if(item.getType() == AdapterItem.ITEM_HEADER) {
            ((HeaderViewHolder)holder).bindData((AdapterItem.HeaderItem)item, getAudioHeaderClicked());
        }
        else {
            final AdapterItem.ArticleItem article = (AdapterItem.ArticleItem)item;
            // A row is highlighted only when a token has been selected and it equals this
            // article's token.
            final boolean selected = selectedArticleToken != null && article.article.token().equals(selectedArticleToken);
            ((ArticleViewHolder)holder).bindData(article, selected);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == AdapterItem.ITEM_EDITION_CONTROL) {
            return new EditionControlViewHolder(parent);
        }
        else if(viewType == AdapterItem.ITEM_HEADER) {
            return new HeaderViewHolder(parent);
        }
        else {
            // Plain and feature articles share one holder class. The view type decides which
            // layout it inflates.
            return new ArticleViewHolder(recyclerViewDelegate, this::onAudioArticleClicked, parent, viewType == AdapterItem.ITEM_ARTICLE_FEATURE);
        }
    }

    public void setData(Document document, List<ToCSection> sections) {
        items.clear();
        // Both structures are cleared together so the stored header positions always match the
        // rebuilt list.
        sectionIndexes.clear();
        if(document != null)
            items.add(new AdapterItem.EditionControlItem(fragmentManager, document, sections));
        for(ToCSection section : sections) {
            items.add(new AdapterItem.HeaderItem(section));
            // size() - 1 is the position of the header just added. With a document the first
            // header lands at 1, and without one it lands at 0.
            sectionIndexes.put(section, items.size() - 1);
            // The flag resets per section and is cleared after the first article, so only the
            // first article of each section gets the feature layout.
            boolean isFeature = true;
            for(ToCArticleCollection sub : section.getSubSections()) {
                String subSectionTitle = sub.getTitle();
                for (ToCArticle article : sub.getArticles()) {
                    items.add(new AdapterItem.ArticleItem(subSectionTitle, article, isFeature));
                    isFeature = false;
                }
            }
        }

        notifyDataSetChanged();
        // Redraw the sticky header once the new items have been laid out
        new Handler().post(() -> stickyHeaderDecoration.redraw());
    }

    public void setData(List<ToCSection> sections) {
        // Without a document no edition control row is added, so the first header sits at position
        // 0.
        setData(null, sections);
    }

    public void setSelectedArticle(PPUniquePageToken token) {
        selectedArticleToken = token;
        // Every row is rebound so the old selection loses its highlight and the new one gains it.
        notifyDataSetChanged();
    }
}
