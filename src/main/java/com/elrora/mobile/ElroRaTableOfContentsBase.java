package com.elrora.mobile;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpig.container.AtomEntry;
import com.altero.pugpig.data_source_filter.KGFilteredDataSource;
import com.altero.pugpig.datasource.DocumentExtendedDataSource;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.datasource.PPUniquePageToken;
import com.altero.pugpig.ui.PPAbstractTableOfContentsProvider;
import com.altero.pugpig.ui.PPContentViewTableOfContentsInterface;
import com.altero.pugpig.ui.PPTheme;
import com.altero.pugpig.ui.Size;
import com.altero.pugpig.ui.tableofcontents.RecyclerViewDelegate;
import com.altero.pugpig.ui.tableofcontents.TableOfContentsHelper;
import com.altero.pugpig.util.ColorUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Table of contents fragment that builds its sections from the data source
 * and shows the articles in a list.
 */
public abstract class ElroRaTableOfContentsBase extends Fragment implements PPAbstractTableOfContentsProvider, RecyclerViewDelegate {

    /*
    ** PROTECTED VARIABLES
     */
    protected TableOfContentsHelper tableOfContentsHelper = new TableOfContentsHelper();
    /**
     * Read once in the constructor, so theme values are fixed for the life of this fragment.
     */
    protected final PPTheme theme;
    protected float requestedWidth;
    protected RecyclerView contentList;
    protected NewSciContentAdapter contentAdapter;
    protected ArrayList<ToCSection> sections = new ArrayList<>();
    /** Theme settings */
    protected int backgroundColour;

    /*
    ** @brief Say which layout should be presented in the contents
     */
    abstract protected int getLayoutId();

    /*
    ** @brief Called when the section updates
    ** @remark Should be overridden in derived classes
     */
    abstract protected void onUpdateSections();

    /*
    ** CONSTRUCTOR
     */
    public ElroRaTableOfContentsBase(){
        theme = PPTheme.currentTheme();

        // -1 marks a width the theme does not set. tableOfContentsWidth checks for it before
        // converting from dp.
        int defaultWidth = -1;
        requestedWidth = theme.floatForKey(Utils.themeNameForElement("Width"), defaultWidth);

        backgroundColour = theme.colorForKey(Utils.themeNameForArticlesElement("BackgroundColor"));
    }

    /*
    ** PUBLIC METHODS
     */

    /*
    ** @brief Inflate the layout and set up the content list
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        tableOfContentsHelper.setRootView(inflater.inflate(getLayoutId(), container, false));

        contentList = tableOfContentsHelper.rootView().findViewById(R.id.content_list);
        contentList.setLayoutManager(new LinearLayoutManager(getContext()));

        contentAdapter = new NewSciContentAdapter(contentList, this, getFragmentManager());
        contentList.setAdapter(contentAdapter);
        contentList.setBackgroundColor(backgroundColour);

        return tableOfContentsHelper.rootView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setDataSource may have run before the view existed, so the sections collected by then
        // are pushed now. The subclasses skip any adapter that is still null.
        onUpdateSections();
    }

    /****************************************************************************/
    // region PPAbstractTableOfContentsProvider

    public PPContentViewTableOfContentsInterface contentView() {
        return tableOfContentsHelper.contentView();
    }

    /*
    ** @brief Called when the user taps on an article from the ToC, selects the page represented by an article
    ** @param token Unique page token for the page to select
     */
    public void contentsItemClicked(PPUniquePageToken token) {
        contentView().selectPageWithToken(token);
    }

    public DocumentExtendedDataSource dataSource() {
        return tableOfContentsHelper.dataSource();
    }

    public Document document() {
        return tableOfContentsHelper.document();
    }

    public int drawerLayoutLockMode() {
        return DrawerLayout.LOCK_MODE_UNLOCKED;
    }

    public boolean editMode() {
        return false;
    }

    public boolean hasEditMode() {
        return false;
    }

    /*
    ** @brief Associates the TOC with a content view
    ** @param view Content view
    ** @return This table of contents
     */
    public PPAbstractTableOfContentsProvider initWithContentView(PPContentViewTableOfContentsInterface view) {
        tableOfContentsHelper.setContentView(view, this);
        return this;
    }

    /*
    ** @brief Load the image for a page into an image view
     */
    public void loadImageViewForPageNumber(ImageView iv, int pageNumber, final Size size)
    {
        // Use the tableOfContentsHelper's method, wrapped here
        tableOfContentsHelper.loadImageViewForPageNumber(iv, pageNumber, size);
    }

    /*
    ** @brief Do nothing here
     */
    public void sectionExpand(String identifier, boolean expand) {
        // Just not implementing this
    }

    /*
    ** @brief Set the document
     */
    public void setDocument(Document doc) {
        tableOfContentsHelper.setDocument(doc);
    }

    /*
    ** @brief Process and remember the data source to display
    ** @param dataSource Source containing all the information to display
     */
    public void setDataSource(DocumentExtendedDataSource dataSource) {
        // A null source leaves the previous sections and helper state unchanged.
        if (dataSource == null) {
            return;
        }

        tableOfContentsHelper.setDataSource(dataSource);

        // Add the known sections. One by one, copy from the datasource into a
        // new section, with the filtered data source
        sections.clear();

        // Section ids already handled, so each id yields at most one section even when its pages
        // are not next to each other.
        HashSet<String> knownSections = new HashSet<>();

        // First create a cover section
        KGFilteredDataSource coverSection = new KGFilteredDataSource(dataSource, (datasource, pageNumber) -> {
            // Any non-null value marks a cover story page; the value itself is not examined.
            Object cover_story = datasource.propertiesForPageNumber(pageNumber).objectForKey(Scheme.COVER_STORY);
            return cover_story != null;
        });

        // And...only add the cover section if there are pages
        if (coverSection.numberOfPages() > 0) {
            // Colours come from the theme, we only want one cover section
            int coverStoryBackgroundColour = theme.colorForKey(Utils.themeNameForElement("CoverStories.BackgroundColor"), Color.GRAY);
            int coverStoryTextColour = theme.colorForKey(Utils.themeNameForElement("CoverStories.TextColor"), Color.WHITE);

            // When present, the cover section is always first in the list.
            sections.add(new ToCSection("Cover Stories", coverSection, coverStoryBackgroundColour, coverStoryTextColour, dataSource));
        }

        // Yields page numbers 0 to numberOfPages - 1 in order. The page count is read once, when
        // the iterator is created.
        Iterator<Integer> it = new Iterator<Integer>() {
            final int m_size = dataSource.numberOfPages();
            int m_pos = 0;

            public boolean hasNext() {
                return m_pos < m_size;
            }

            public Integer next() {
                return m_pos++;
            }
        };

        // Sections are added in the order of their first page.
        while (it.hasNext()) {
            Integer pageNumber = it.next();

            String id = dataSource.sectionForPageNumber(pageNumber);

            // Pages with a null or empty section id belong to no section.
            if (!TextUtils.isEmpty(id) && !knownSections.contains(id)) {
                // Keeps only the pages whose section id equals this one. id is non-empty here, so
                // equals is called on it rather than on sect.
                KGFilteredDataSource sectionSource = new KGFilteredDataSource(dataSource, (datasource, candidatePageNumber) -> {
                    String sect = datasource.sectionForPageNumber(candidatePageNumber);
                    if (id.equals(sect)) {
                        return true;
                    } else {
                        return false;
                    }
                });

                if (sectionSource.numberOfPages() > 0) {
                    // Colours come from the page that first introduced this id.
                    AtomEntry page = ((KGFilteredDataSource) dataSource).entryForPageNumber(pageNumber);

                    // Background used when that page has no colour category.
                    final int backgroundColourDefault = 0xFF474747;
                    int backgroundColour = backgroundColourDefault;

                    int textColour;

                    // Read colours from the entry
                    final String bg = page.categoryWithScheme(Scheme.COLOR);

                    if (!TextUtils.isEmpty(bg)) {
                        // A string Color.parseColor cannot read keeps the default.
                        try {
                            backgroundColour = Color.parseColor(bg);
                        } catch (IllegalArgumentException ignored) {
                        }
                    }

                    final String fg = page.categoryWithScheme(Scheme.TEXT_COLOUR);

                    if (!TextUtils.isEmpty(fg)) {
                        try {
                            textColour = Color.parseColor(fg);
                        } catch (IllegalArgumentException e) {
                            textColour = ColorUtils.textColorForBackgroundColor(backgroundColour);
                        }
                    } else {
                        // With no explicit text colour, ColorUtils picks one from the background
                        // colour.
                        textColour = ColorUtils.textColorForBackgroundColor(backgroundColour);
                    }

                    ToCSection section = new ToCSection(id, sectionSource, backgroundColour, textColour, dataSource);

                    sections.add(section);
                }

                // The id is marked known even if its filtered source was empty, so later pages do
                // not build it again.
                knownSections.add(id);
            }
        }

        // Subclasses push the rebuilt sections to their adapters.
        onUpdateSections();
    }

    /*
    ** @brief Ignore this
     */
    public void setEditMode(boolean editMode) {
        // Edit mode is not handled here
    }

    /*
    ** @brief Possibly "stash" the thame namespace so that it can be used later on
    ** @param themeNamespace Namespace for the theme
     */
    public void setThemeNamespace(String themeNamespace) {
        tableOfContentsHelper.setThemeNamespace(themeNamespace);
    }

    public View tableOfContentsView() {
        return tableOfContentsHelper.rootView();
    }

    /*
    ** @brief Get the width of this table of contents
    ** @return The width of the table of contents view
    */
    public float tableOfContentsWidth() {
        // The theme width is in dp and is converted to pixels. -1 passes through unchanged as the
        // "not set" marker.
        float widthRequested = requestedWidth != -1 ? PPTheme.dpToPixels(requestedWidth) : requestedWidth;
        return TableOfContentsHelper.getTableOfContentsWidth(widthRequested);
    }

    public String themeNamespace() {
        return tableOfContentsHelper.themeNamespace();
    }

    /*
    ** @brief Select an article from the table of contents (based on the selected page)
    ** @param token Page to select
     */
    public void updateContentsSelectionForPageWithToken(PPUniquePageToken token) {
        // Before onCreateView the adapter does not exist, and a null token has nothing to select.
        if (contentAdapter != null && token != null) {
            contentAdapter.setSelectedArticle(token);
        }
    }

    // endregion PPAbstractTableOfContentsProvider
}
