/*
 * Configures a TableOfContentsControl from the current PPMTheme: insets, fonts, text and
 * background colours, and selection colours. It then installs one shared delegate on the control.
 * As that delegate, it adds an icon view to article and section rows when an icon style is set,
 * and fills that view from each entry's atom icon link at render time. It also applies per-page
 * toc_style colour overrides to unselected rows and measures row height from the wrapped title
 * text. The icon style is a static that setupTableOfContents writes and the callbacks later read,
 * so setup must come before rows are built.
 */
package com.altero.pugpig.ui;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.altero.pugpig.container.AtomEntry;
import com.altero.pugpig.data_source_filter.KGFilteredDataSource;
import com.altero.pugpig.util.BitmapUtils;
import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.PPMColorUtils;
import com.altero.pugpig.util.PPMStringUtils;
import com.altero.pugpig.util.StringUtils;

import java.net.URL;
import java.util.ArrayList;

public class PPMTableOfContentsDelegate implements TableOfContentsDelegate
{

    /**
     * Tag values for views inside table-of-contents rows. The icon tag is how a rendered row finds
     * the icon view that was added to it.
     */
    public class KGTableOfContentsTagsAdditions
    {
        static public final int KGTableOfContentsSelectedLine = 6;
        static public final int PPPTableOfContentsIconTag = 9863;
    }

    public static enum IconStyle
    {
        /** No icons. */
        None,
        /** Reserve icon padding on the left, leaving space for an icon. */
        Left,
        /** Reserve icon padding on the right, leaving space for an icon. */
        Right,
        /** No icon style specified. */
        Unspecified
    }

    /** Holds the singleton delegate instance. */
    static PPMTableOfContentsDelegate PPMCurrentTOCDelegate = null;
    /** Holds the icon state. */
    private static IconStyle currentIconStyle = IconStyle.None;

    /**
     * Gets the shared delegate, creating it on first use.
     * 
     * @return the shared delegate
     */
    static public PPMTableOfContentsDelegate currentDelegate()
    {
        if (PPMCurrentTOCDelegate == null)
            PPMCurrentTOCDelegate = new PPMTableOfContentsDelegate();
        return PPMCurrentTOCDelegate;
    }

    static public void setupTableOfContents(TableOfContentsControl contents, IconStyle iconStyle)
    {
        // The style is kept in a static that the delegate callbacks read later, so it applies to
        // every table using this delegate and must be set before rows are created for icons to
        // appear.
        currentIconStyle = iconStyle;
        PPMTheme theme = PPMTheme.currentTheme();
        float imageInset = theme.tocIconSize() + theme.tocIconMargin();
        // Only the side holding the icon gets the extra icon size plus margin. For example, size
        // 32, margin 8, gutter 12 with Left gives a left inset of 52 and a right inset of 12. The
        // int casts below drop any fraction.
        float leftInset  = theme.tocGutter() + (currentIconStyle == IconStyle.Left   ? imageInset : 0);
        float rightInset = theme.tocGutter() + (currentIconStyle == IconStyle.Right  ? imageInset : 0);

        contents.setSectionEdgeInsets(new EdgeInsets((int)theme.scaleToDisplayDensity(15), (int)leftInset, (int)theme.scaleToDisplayDensity(5), (int)rightInset));
        contents.setArticleEdgeInsets(new EdgeInsets((int)theme.scaleToDisplayDensity(10), (int)leftInset, (int)theme.scaleToDisplayDensity(10), (int)rightInset));
        contents.setHidesFirstArticleBorderInSection(true);
        contents.setHidesLastArticleBorderInSection(true);
        contents.setHidesUnsectionedItems(false);

        int     articleBackgroundColor = theme.colorForKey("TableOfContents.Article.BackgroundColor");
        int     articleTextColor       = theme.colorForKey("TableOfContents.Article.TextColor");
        
        // NO_COLOR marks an unset colour; derive the text color from the background instead.
        if (articleTextColor == Theme.NO_COLOR)
        {
            articleTextColor = PPMColorUtils.textColorForBackgroundColor(articleBackgroundColor);
        }
        
        contents.articleTitleLabel.setFont(theme.fontForKey("TableOfContents.Article.Font"));
        contents.articleTitleLabel.setTextColor(articleTextColor);
        contents.articleTitleLabel.setBackgroundColor(articleBackgroundColor);
        // Article titles may wrap over any number of lines. contentsHeightForItemType measures
        // with this same label, so row height follows the wrapped text.
        contents.articleTitleLabel.setMaxLines(Integer.MAX_VALUE);
        contents.articleTitleLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // The border colour is derived from the article background, and all four border dimensions
        // are set to zero.
        contents.setArticleBorderColor(PPMColorUtils.highlightColorForColor(articleBackgroundColor));
        contents.setArticleBorderDimensions(new EdgeInsets(0, 0, 0, 0));

        int     sectionBackgroundColor = theme.colorForKey("TableOfContents.Section.BackgroundColor");
        int     sectionTextColor       = theme.colorForKey("TableOfContents.Section.TextColor");
        
        // Get the text color from background if unset.
        if (sectionTextColor == Theme.NO_COLOR)
        {
            sectionTextColor = PPMColorUtils.textColorForBackgroundColor(sectionBackgroundColor);
        }
        
        contents.sectionTitleLabel.setFont(theme.fontForKey("TableOfContents.Section.Font"));
        contents.sectionTitleLabel.setTextColor(sectionTextColor);
        contents.sectionTitleLabel.setBackgroundColor(sectionBackgroundColor);
        contents.sectionTitleLabel.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        int     selectionBackgroundColor = theme.colorForKey("TableOfContents.SelectionBackgroundColor");
        int     selectionTextColor       = theme.colorForKey("TableOfContents.SelectionTextColor");
        
        // Get the text color from background if unset.
        if (selectionTextColor == Theme.NO_COLOR)
        {
            selectionTextColor = PPMColorUtils.textColorForBackgroundColor(selectionBackgroundColor);
        }
        
        contents.setSelectedBackgroundColor(selectionBackgroundColor);
        contents.setSelectedTextColor(selectionTextColor);

        // The control's own background uses the article background colour.
        contents.setBackgroundColor(articleBackgroundColor);
        contents.setShadowWidth(0);

        // Every table set up here shares the single delegate instance.
        contents.setDelegate(PPMTableOfContentsDelegate.currentDelegate());
    }

    /*
     * TableOfContentsDelegate implementation
     */

    @Override
    public void contentsDidAddControlsForItemType(TableOfContentsControl contents, TableOfContentsItemType itemType, View view)
    {
        // Add an icon, if required.
        if (currentIconStyle != IconStyle.None && 
            (itemType == TableOfContentsItemType.Article || itemType == TableOfContentsItemType.Section))
        {
            PPMTheme theme = PPMTheme.currentTheme();

            // contentsWillRenderItemType finds this by tag; rows made while the style was None
            // have no icon view, and that lookup then skips it.
            ImageView icon = new ImageView(view.getContext());

            icon.setScaleType(ImageView.ScaleType.FIT_START);
            icon.setTag(KGTableOfContentsTagsAdditions.PPPTableOfContentsIconTag);

            // The icon is a square of tocIconSize with tocIconMargin on both sides, centred
            // vertically and pinned to the side whose inset was widened. Unspecified adds neither
            // alignment rule. The row view must be a RelativeLayout, or the cast below throws
            // ClassCastException.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)theme.tocIconSize(), (int)theme.tocIconSize());
            lp.setMargins((int)theme.tocIconMargin(), 0, (int)theme.tocIconMargin(), 0);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            if (currentIconStyle == IconStyle.Left) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else if (currentIconStyle == IconStyle.Right) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }

            ((RelativeLayout) view).addView(icon, lp);
        }
    }

    @Override
    public void contentsWillRenderItemType(TableOfContentsControl contents, TableOfContentsItemType itemType, int page, View view)
    {
        // Article or section view. Render properties.
        if (itemType == TableOfContentsItemType.Article || 
            itemType == TableOfContentsItemType.Section)
        {
            // Icons are loaded only when a style other than None is set and the data source is a
            // KGFilteredDataSource. Otherwise icon stays null.
            if (currentIconStyle != IconStyle.None)
            {
                // Get the icon.
                Bitmap icon = null;

                if (contents.dataSource() instanceof KGFilteredDataSource)
                {
                    KGFilteredDataSource filteredDataSource = (KGFilteredDataSource) contents.dataSource();
                    // Fetch the properties.
                    AtomEntry entry = filteredDataSource.entryForPageNumber(page);

                    // The icon URL comes from the entry's atom link with rel icon. Its bytes are
                    // fetched and decoded each time the row renders.
                    URL iconURL = entry.urlFromQuery("atom:link[@rel='icon']/@href");

                    if (iconURL != null) {
                        byte[] iconData = DataUtils.dataWithContentsOfURL(iconURL);
                        if (iconData != null) {
                            icon = BitmapUtils.decodeByteArray(iconData);
                        }
                    }
                }
                // Passing a null bitmap clears the icon view, so a page with no icon shows none.
                // Rows without an icon view are skipped.
                ImageView iconView = (ImageView) view.findViewWithTag(KGTableOfContentsTagsAdditions.PPPTableOfContentsIconTag);
                if (iconView != null)
                    iconView.setImageBitmap(icon);
            }

            // Establish the selection state.
            Label label;
            // Only unselected rows read the feed's toc_style property. A selected row keeps
            // whatever colours the control gives to selection.
            boolean isSelected = (contents.selectedPageNumber == page);

            if (!isSelected)
            {
                // Get the property.
                ArrayList<String> properties = contents.dataSource().propertiesForPageNumber(page, "http://schema.pugpig.com/toc_style");
                // Only the first value of the property is used. A missing or empty list leaves the
                // row's configured colours in place.
                if (properties != null && properties.size() > 0)
                {
                    String feedStyle = properties.get(0);

                    // Parse it into a dictionary.
                    Dictionary styleDictionary = PPMStringUtils.dictionaryFromPugpigPropertyString(feedStyle);

                    // Apply the styles.
                    String hexColor = (String) styleDictionary.objectForKey("color");
                    // A missing key maps to NO_COLOR_PROVIDED, and each colour is applied only
                    // when provided, so a style may set the text colour, the background, both or
                    // neither.
                    int  color = hexColor == null ? PPMColorUtils.NO_COLOR_PROVIDED : PPMColorUtils.colorWithHexString(hexColor);

                    // Apply the style to the background color.
                    String hexBackgroundColor = (String)styleDictionary.objectForKey("backgroundcolor");
                    int  backgroundColor = hexBackgroundColor == null ? PPMColorUtils.NO_COLOR_PROVIDED : PPMColorUtils.colorWithHexString(hexBackgroundColor);
                    // The title label is tagged 5.
                    label = (Label) view.findViewWithTag(TableOfContentsControl.TITLE_TAG);

                    if (color != PPMColorUtils.NO_COLOR_PROVIDED)
                    {
                        // Apply the style to the label.
                        label.setTextColor(color);
                    }

                    // Both the row view and its title label get the background, because setup gave
                    // the label its own background colour.
                    if (backgroundColor != PPMColorUtils.NO_COLOR_PROVIDED)
                    {
                        // Override the background of the view and its label.
                        view.setBackgroundColor(backgroundColor);
                        label.setBackgroundColor(backgroundColor);
                    }
                }
            }
        }
    }

    @Override
    public float contentsHeightForItemType(TableOfContentsControl contents, TableOfContentsItemType itemType, int page, float width)
    {
        // Height is found by fitting the page title in articleTitleLabel, with the width limited
        // to the control width less the article insets and the height left unbounded. For example,
        // a width of 320 with insets of 52 and 12 gives 256. The same measure serves every item
        // type.
        Size constraint = new Size(contents.getWidth() - (contents.articleEdgeInsets.left + contents.articleEdgeInsets.right), Float.MAX_VALUE);
        Size size = new Size(StringUtils.stringSizeWithLabel(contents.dataSource.titleForPageNumber(page), contents.articleTitleLabel, constraint));
        return size.height;
    }
}
