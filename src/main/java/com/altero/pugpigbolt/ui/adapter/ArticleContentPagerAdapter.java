/*
 * Pages of the story reader (ContentGroupFragment's ViewPager2). Each page is a ContentFragment
 * showing one story, or, when spreads are allowed (the user's spreads setting, in landscape), two
 * PDF pages side by side. Stories pair into a spread when both have a PDF page: a story with left
 * or auto affinity takes the next story unless that one asks for the left side; a story with
 * affinity none is always alone. Positions are spread (page) indexes; the conversions to and from
 * story indexes are below. A URL-only adapter has one page for that URL.
 */
package com.altero.pugpigbolt.ui.adapter;

import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.ui.fragment.ContentFragment;
import com.altero.pugpigbolt.ui.fragment.ContentGroupFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArticleContentPagerAdapter extends FragmentStateAdapter {

    public boolean allowSpreads;
    public boolean hasSpreads;

    private final ContentGroupFragment fragment;
    private final String sourceScreen;
    private final String feedId;
    private final String url;
    private List<Story> stories = Collections.emptyList();
    /** Each page: first is the left (or only) story, second the right story of a spread or null. */
    private final List<Pair<Story, Story>> pages = new ArrayList<>();
    private RecyclerView recyclerView;

    public ArticleContentPagerAdapter(@NonNull ContentGroupFragment fragment, String sourceScreen, String feedId, @NonNull List<Story> stories) {
        super(fragment);
        this.fragment = fragment;
        this.sourceScreen = sourceScreen;
        this.feedId = feedId;
        this.url = null;
        buildPages(stories);
    }

    public ArticleContentPagerAdapter(@NonNull ContentGroupFragment fragment, String sourceScreen, @NonNull String url) {
        super(fragment);
        this.fragment = fragment;
        this.sourceScreen = sourceScreen;
        this.feedId = null;
        this.url = url;
    }

    private void buildPages(List<Story> newStories) {
        stories = new ArrayList<>(newStories);
        pages.clear();
        hasSpreads = false;
        for (Story story : stories) {
            if (!TextUtils.isEmpty(story.getPdfUrl())) hasSpreads = true;
        }
        boolean landscape = fragment.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        allowSpreads = hasSpreads && landscape && App.userAllowSpreadsSetting();

        for (int i = 0; i < stories.size(); i++) {
            Story story = stories.get(i);
            Story next = i + 1 < stories.size() ? stories.get(i + 1) : null;
            if (allowSpreads && next != null && pairs(story, next)) {
                pages.add(new Pair<>(story, next));
                i++;
            } else {
                pages.add(new Pair<>(story, null));
            }
        }
    }

    /** Two PDF pages whose affinities fit; a locked page stays single, so that its page shows the paywall. */
    private static boolean pairs(Story left, Story right) {
        if (TextUtils.isEmpty(left.getPdfUrl()) || TextUtils.isEmpty(right.getPdfUrl())) return false;
        if (App.getPaywallManager().isLocked(left) || App.getPaywallManager().isLocked(right)) return false;
        Story.SpreadAffinity l = left.getSpreadAffinity();
        Story.SpreadAffinity r = right.getSpreadAffinity();
        return (l == Story.SpreadAffinity.left || l == Story.SpreadAffinity.auto)
                && (r == Story.SpreadAffinity.right || r == Story.SpreadAffinity.auto);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        if (url != null) {
            return ContentFragment.newInstance(sourceScreen, null, null, null, url);
        }
        Pair<Story, Story> page = pages.get(position);
        return ContentFragment.newInstance(sourceScreen, feedId, page.first, page.second, null);
    }

    @Override
    public int getItemCount() {
        return url != null ? 1 : pages.size();
    }

    /** Stable ids, so refreshed items keep their fragments and the pager keeps its focus. */
    @Override
    public long getItemId(int position) {
        if (url != null) return url.hashCode();
        Pair<Story, Story> page = pages.get(position);
        long id = page.first.getId().hashCode();
        return page.second != null ? id * 31 + page.second.getId().hashCode() : id;
    }

    @Override
    public boolean containsItem(long itemId) {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemId(i) == itemId) return true;
        }
        return false;
    }

    /** Replaces the stories and moves the pager to the focus page (or keeps the current one). */
    public void setItems(@NonNull List<Story> newStories, int focusPageIndex, int currentItem, boolean notifyReset) {
        Story current = getBestStoryForIndex(currentItem);
        buildPages(newStories);
        notifyDataSetChanged();
        if (recyclerView != null && recyclerView.getParent() instanceof androidx.viewpager2.widget.ViewPager2) {
            androidx.viewpager2.widget.ViewPager2 pager = (androidx.viewpager2.widget.ViewPager2) recyclerView.getParent();
            int target = focusPageIndex >= 0 && !stories.isEmpty() ? getSpreadIndexOf(stories.get(Math.min(focusPageIndex, stories.size() - 1)), 0)
                    : (current != null ? getSpreadIndexOf(current, 0) : 0);
            pager.setCurrentItem(target, false);
        }
        // notifyReset asks for every page to be rebound, which notifyDataSetChanged above does.
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    /** The pager saves no page state of its own; the fragment's arguments decide what is shown. */
    public void suppressSavedState() {
        if (recyclerView != null && recyclerView.getParent() instanceof View) {
            ((View) recyclerView.getParent()).setSaveEnabled(false);
        }
    }

    public int spreadIndexToStoryIndex(int spreadIndex) {
        if (spreadIndex < 0 || spreadIndex >= pages.size()) return 0;
        return Math.max(0, stories.indexOf(pages.get(spreadIndex).first));
    }

    public int getStoryIndex(Story story) {
        for (int i = 0; i < stories.size(); i++) {
            if (stories.get(i).getId().equals(story.getId())) return i;
        }
        return -1;
    }

    public int getSpreadIndexOf(Story story) {
        return getSpreadIndexOf(story, -1);
    }

    public int getSpreadIndexOf(Story story, int defaultIndex) {
        if (story == null) return defaultIndex;
        for (int i = 0; i < pages.size(); i++) {
            Pair<Story, Story> page = pages.get(i);
            if (page.first.getId().equals(story.getId()) || (page.second != null && page.second.getId().equals(story.getId()))) {
                return i;
            }
        }
        return defaultIndex;
    }

    @Nullable
    public Story getBestStoryForIndex(int index) {
        if (index < 0 || index >= pages.size()) return null;
        return pages.get(index).first;
    }

    @Nullable
    public Pair<Story, Story> getSpreadPagesContainingPdfUrl(String pdfUrl) {
        if (pdfUrl == null) return null;
        for (Pair<Story, Story> page : pages) {
            if (page.second != null && (pdfUrl.equals(page.first.getPdfUrl()) || pdfUrl.equals(page.second.getPdfUrl()))) {
                return page;
            }
        }
        return null;
    }

    @Nullable
    public Pair<Story, Story> getFullSpreadPagesFromStory(Story story) {
        int index = getSpreadIndexOf(story);
        if (index < 0) return null;
        Pair<Story, Story> page = pages.get(index);
        return page.second != null ? page : null;
    }

    /** The page's fragment while it exists (FragmentStateAdapter tags them "f" + item id). */
    @Nullable
    public ContentFragment getFragment(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= getItemCount() || !fragment.isAdded()) return null;
        Fragment page = fragment.getChildFragmentManager().findFragmentByTag("f" + getItemId(pageIndex));
        return page instanceof ContentFragment ? (ContentFragment) page : null;
    }
}
