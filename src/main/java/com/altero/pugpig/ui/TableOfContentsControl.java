/*
 * Builds a scrolling contents list from a DocumentExtendedDataSource and keeps it in step with a
 * selected page. refresh walks the pages once and, through addRow, adds a heading each time the
 * section name changes, an article row for each page and separator rows, recording each one in
 * rowList; render then recolours those recorded rows for the selection without rebuilding them.
 * Setters that change structure, insets or borders call refresh, and setters that change only
 * selection colours call render. An optional delegate adds controls to each new row, may fix row
 * heights for the current width and restyles each row during render.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.altero.pugpig.datasource.DocumentExtendedDataSource;

/**
 * The contents of a document: a row for each section (where the section of the pages changes) and
 * for each article, with separators between articles. Tapping an article selects its page and sends
 * control event 2. The look of rows is copied from the template labels articleTitleLabel and
 * sectionTitleLabel; a TableOfContentsDelegate may add to each row.
 */
public class TableOfContentsControl extends ScrollView implements Control {
    /**
     * Set on the title label of every row so that render and delegates can find it with
     * findViewWithTag.
     */
    public static final int TITLE_TAG = 5;

    public final Label articleTitleLabel;
    public final Label sectionTitleLabel;
    /**
     * Read by addRow as the margins of article title labels; assigning this public field directly
     * does not rebuild the rows, unlike setArticleEdgeInsets.
     */
    public EdgeInsets articleEdgeInsets = new EdgeInsets(10, 20, 10, 20);
    public DocumentExtendedDataSource dataSource;
    /**
     * Public as well; writing it directly skips the render that setSelectedPageNumber performs.
     */
    public int selectedPageNumber = -1;

    private final LinearLayout rows;
    private final EventManager em = new EventManager(this);
    private TableOfContentsDelegate delegate;
    private EdgeInsets edgeInsets = new EdgeInsets(0, 0, 0, 0);
    private EdgeInsets sectionEdgeInsets = new EdgeInsets(15, 20, 5, 20);
    /**
     * Only the sum of its top and bottom is used, as the height of separator rows.
     */
    private EdgeInsets articleBorderDimensions = new EdgeInsets(0, 0, 1, 0);
    private int articleBorderColor = Color.LTGRAY;
    /**
     * TRANSPARENT means no bottom border view is added to section headings.
     */
    private int sectionBorderColor = Color.TRANSPARENT;
    private int selectedBackgroundColor = Color.DKGRAY;
    private int selectedTextColor = Color.WHITE;
    private float shadowWidth;
    private boolean hidesFirstArticleBorderInSection;
    private boolean hidesLastArticleBorderInSection;
    private boolean hidesUnsectionedItems;

    public TableOfContentsControl(Context context) {
        this(context, null);
    }

    public TableOfContentsControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        articleTitleLabel = new Label(context);
        articleTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        articleTitleLabel.setTextColor(Color.BLACK);
        sectionTitleLabel = new Label(context);
        sectionTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        sectionTitleLabel.setTextColor(Color.DKGRAY);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public Label articleTitleLabel() { return articleTitleLabel; }
    public Label sectionTitleLabel() { return sectionTitleLabel; }
    public EdgeInsets articleEdgeInsets() { return articleEdgeInsets; }
    public DocumentExtendedDataSource dataSource() { return dataSource; }
    public int selectedPageNumber() { return selectedPageNumber; }

    public void setDataSource(DocumentExtendedDataSource dataSource) {
        this.dataSource = dataSource;
        refresh();
    }

    public void setDelegate(TableOfContentsDelegate delegate) {
        this.delegate = delegate;
        refresh();
    }

    /**
     * Selects the article of pageNumber (-1 for none) without sending an action.
     */
    public void setSelectedPageNumber(int pageNumber) {
        // An unchanged value returns early, so repeated calls do not run the delegate's render
        // hooks again.
        if (selectedPageNumber != pageNumber) {
            selectedPageNumber = pageNumber;
            render();
        }
    }

    public void setEdgeInsets(EdgeInsets insets) {
        edgeInsets = insets;
        // Applied as padding of the scroll view itself, around the whole list rather than around
        // each row.
        setPadding(insets.left, insets.top, insets.right, insets.bottom);
    }

    public void setSectionEdgeInsets(EdgeInsets insets) { sectionEdgeInsets = insets; refresh(); }
    public void setArticleEdgeInsets(EdgeInsets insets) { articleEdgeInsets = insets; refresh(); }
    public void setArticleBorderColor(int color) { articleBorderColor = color; refresh(); }
    public void setSectionBorderColor(int color) { sectionBorderColor = color; refresh(); }
    public void setArticleBorderDimensions(EdgeInsets dimensions) { articleBorderDimensions = dimensions; refresh(); }
    /**
     * Selection colours are only applied in render, so no rebuild is needed.
     */
    public void setSelectedBackgroundColor(int color) { selectedBackgroundColor = color; render(); }
    public void setSelectedTextColor(int color) { selectedTextColor = color; render(); }
    public void setHidesFirstArticleBorderInSection(boolean hides) { hidesFirstArticleBorderInSection = hides; refresh(); }
    public void setHidesLastArticleBorderInSection(boolean hides) { hidesLastArticleBorderInSection = hides; refresh(); }
    public void setHidesUnsectionedItems(boolean hides) { hidesUnsectionedItems = hides; refresh(); }

    /**
     * Width of the shadow along the right edge; 0 for none.
     */
    public void setShadowWidth(float width) {
        shadowWidth = width;
        // The width is applied as the view's elevation, in pixels.
        setElevation(width);
    }

    /**
     * Records what each row view stands for, so render can recolour rows without asking the data
     * source again.
     */
    private static final class Row {
        final TableOfContentsItemType type;
        final int pageNumber;
        final RelativeLayout view;

        Row(TableOfContentsItemType type, int pageNumber, RelativeLayout view) {
            this.type = type;
            this.pageNumber = pageNumber;
            this.view = view;
        }
    }

    /**
     * Holds the children of rows in the same order; refresh clears both lists together.
     */
    private final java.util.ArrayList<Row> rowList = new java.util.ArrayList<>();

    /**
     * Builds the rows again from the data source. DocumentViewController calls it by reflection.
     */
    private void refresh() {
        rows.removeAllViews();
        rowList.clear();
        // Both lists are cleared before this check, so a null data source leaves an empty list.
        if (dataSource == null) return;
        int pages = dataSource.numberOfPages();
        // The last section that got a heading; it starts as null, so the first sectioned page
        // always opens a heading.
        String currentSection = null;
        boolean firstInSection = false;
        for (int page = 0; page < pages; page++) {
            String section = dataSource.sectionForPageNumber(page);
            // A null or empty section name counts as unsectioned: such a page gets no heading and,
            // unless hidden, is listed under the previous heading.
            boolean sectioned = section != null && !section.isEmpty();
            if (!sectioned && hidesUnsectionedItems) continue;
            // A heading is added only when the name differs from the last heading, so a section
            // that comes back after another one gets a second heading; sections A, A, B, A give
            // the headings A, B, A.
            if (sectioned && !section.equals(currentSection)) {
                currentSection = section;
                addRow(TableOfContentsItemType.Section, page, section);
                firstInSection = true;
            }
            // True when there is no next page or the next page is in another section, compared
            // with the null-safe equal. It ignores hidesUnsectionedItems, so an unsectioned next
            // page ends this section even when that page is hidden.
            boolean lastInSection = page + 1 >= pages || !equal(dataSource.sectionForPageNumber(page + 1), section);
            // A leading separator is added only when the previous row is an article, never after a
            // heading or another separator; it carries the page number of the article that follows
            // it.
            if (!(firstInSection && hidesFirstArticleBorderInSection) && !rowList.isEmpty()
                    && rowList.get(rowList.size() - 1).type == TableOfContentsItemType.Article) {
                addRow(TableOfContentsItemType.Separator, page, null);
            }
            addRow(TableOfContentsItemType.Article, page, dataSource.titleForPageNumber(page));
            // A closing separator follows the last article of a section unless
            // hidesLastArticleBorderInSection is set or this is the final page. The last row is
            // then a separator, so the next page adds no leading separator and two sections are
            // divided by a single line.
            if (lastInSection && !hidesLastArticleBorderInSection && page + 1 < pages) {
                addRow(TableOfContentsItemType.Separator, page, null);
            }
            // Only the first article after a heading counts as first in its section.
            firstInSection = false;
        }
        // addRow does not set selection colours; render applies them to the new rows.
        render();
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Builds one row: a RelativeLayout holding a title Label tagged TITLE_TAG and styled from the
     * section template or, for articles and separators, the article template. The row is then
     * sized and appended to both rows and rowList.
     */
    private void addRow(TableOfContentsItemType type, final int page, String title) {
        RelativeLayout view = new RelativeLayout(getContext());
        Label label = new Label(getContext());
        label.setTag(TITLE_TAG);
        Label template = type == TableOfContentsItemType.Section ? sectionTitleLabel : articleTitleLabel;
        EdgeInsets insets = type == TableOfContentsItemType.Section ? sectionEdgeInsets : articleEdgeInsets;
        // Style is copied when the row is built, so later changes to the templates show only after
        // the next refresh.
        label.setTypeface(template.getTypeface());
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, template.getTextSize());
        label.setTextColor(template.getCurrentTextColor());
        label.setGravity(template.getGravity());
        // Headings are cut to a single line, while article titles may wrap.
        label.setMaxLines(type == TableOfContentsItemType.Section ? 1 : Integer.MAX_VALUE);
        // newDrawable gives each label its own copy of the template's background instead of
        // sharing it; a background without a constant state is not copied.
        label.setBackground(template.getBackground() == null ? null : template.getBackground().getConstantState() == null
                ? null : template.getBackground().getConstantState().newDrawable());
        label.setText(title == null ? "" : title);
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        labelParams.setMargins(insets.left, insets.top, insets.right, insets.bottom);
        if (type != TableOfContentsItemType.Separator) {
            view.addView(label, labelParams);
        } else {
            view.setBackgroundColor(articleBorderColor);
            view.addView(label, new RelativeLayout.LayoutParams(0, 0));
        }
        if (type == TableOfContentsItemType.Section && sectionBorderColor != Color.TRANSPARENT) {
            View border = new View(getContext());
            border.setBackgroundColor(sectionBorderColor);
            RelativeLayout.LayoutParams borderParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            borderParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            view.addView(border, borderParams);
        }
        if (type == TableOfContentsItemType.Article) {
            // Only article rows respond to taps; setSelectedPageNumber renders before event 2 is
            // sent, so listeners see the new selection.
            view.setOnClickListener(v -> {
                setSelectedPageNumber(page);
                sendActionsForControlEvents(2);
            });
        }
        if (delegate != null) {
            // Runs before the row is sized and added, so controls added here are in place when the
            // height is asked for.
            delegate.contentsDidAddControlsForItemType(this, type, view);
        }
        int height;
        if (type == TableOfContentsItemType.Separator) {
            // Separator height is the border top plus bottom, at least 1 pixel: a top of 0 and a
            // bottom of 1 give 1, and all zeros still give 1.
            height = Math.max(articleBorderDimensions.top + articleBorderDimensions.bottom, 1);
        } else if (delegate != null) {
            // Before the first layout getWidth is 0, so the screen width is passed instead;
            // onSizeChanged rebuilds the rows once the real width is known.
            float width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            // The delegate's float height is rounded to whole pixels, so 44.6 becomes 45.
            height = Math.round(delegate.contentsHeightForItemType(this, type, page, width));
        } else {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // A height of 0 or less falls back to wrap content.
        rows.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT));
        rowList.add(new Row(type, page, view));
    }

    /**
     * Colours the selected article and lets the delegate style every row.
     */
    private void render() {
        for (Row row : rowList) {
            // Every row holds a tagged label, separators included, so this lookup finds one for
            // each row.
            Label label = (Label) row.view.findViewWithTag(TITLE_TAG);
            boolean selected = row.type == TableOfContentsItemType.Article && row.pageNumber == selectedPageNumber;
            if (row.type == TableOfContentsItemType.Article) {
                // Unselected rows take the template label's plain colour background, or 0
                // (transparent) when it has no background or a background that is not a plain
                // colour.
                row.view.setBackgroundColor(selected ? selectedBackgroundColor : backgroundOf(articleTitleLabel));
                label.setTextColor(selected ? selectedTextColor : articleTitleLabel.getCurrentTextColor());
            } else if (row.type == TableOfContentsItemType.Section) {
                row.view.setBackgroundColor(backgroundOf(sectionTitleLabel));
            }
            // The delegate runs after the built-in colours, so it can override them.
            if (delegate != null) {
                delegate.contentsWillRenderItemType(this, row.type, row.pageNumber, row.view);
            }
        }
    }

    private static int backgroundOf(View view) {
        return ViewUtils.getBackgroundColor(view);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a width change matters, because delegate heights depend on the width; post runs the
        // rebuild after the current layout pass instead of changing children during it.
        if (w != oldw && delegate != null) {
            post(this::refresh);
        }
    }

    @Override
    public void addActionForControlEvents(Object target, String selector, int controlEvents) {
        em.addActionForControlEvents(target, selector, controlEvents);
    }

    @Override
    public void removeActionForControlEvents(Object target, String selector, int controlEvents) {
        em.removeActionForControlEvents(target, selector, controlEvents);
    }

    @Override
    public void sendActionsForControlEvents(int controlEvents) {
        em.sendActionsForControlEvents(controlEvents, this);
    }
}
