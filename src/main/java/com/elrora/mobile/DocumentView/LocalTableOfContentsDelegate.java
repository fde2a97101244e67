/*
 * Styles the rows of a table-of-contents control. When a section row is built, it adds a thin
 * colour bar and a full-width background view, each with a numeric tag so later calls can find
 * them. Before each row draws, it places the label and fills section bars from the entry's colour
 * category. It highlights the row whose page number equals the value given to
 * setCurrentPageNumber. The section on page 0 is drawn as a cover row whose label, when tapped,
 * selects page 0 on the document viewer. Row heights returned here must match the sizes of the
 * views built for each row.
 */
package com.elrora.mobile.DocumentView;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.container.AtomEntry;
import com.altero.pugpig.datasource.AtomFeedDataSource;
import com.altero.pugpig.ui.Font;
import com.altero.pugpig.ui.Label;
import com.altero.pugpig.ui.TableOfContentsControl;
import com.altero.pugpig.ui.TableOfContentsDelegate;
import com.altero.pugpig.ui.TableOfContentsItemType;
import com.elrora.mobile.R;
import com.elrora.mobile.Scheme;
import com.elrora.mobile.Utils;

public class LocalTableOfContentsDelegate implements TableOfContentsDelegate {
	/**
	 * Used to create the added views and to load the highlight drawable.
	 */
	private Context context;
	/**
	 * Only the cover row's click handler uses this, to change the selection.
	 */
	private DocumentViewController documentViewer;

    /**
     * The indent values are label left indents in dp (sections 24, articles 48). The height
     * values are row heights in dp (sections 35, everything else 45).
     */
    private int sectionIndentDp = 24;
    private int articleIndentDp = 48;
    private int sectionRowHeightDp = 35;
    private int rowHeightDp = 45;

    /**
     * Each row's pageNumber is compared with this value when it renders. It starts at 0, so the
     * cover row counts as selected until a caller sets another page.
     */
    private int currentPageNumber = 0;

    /**
     * Both fonts are built once and reused for every row. Their sizes scale with screen density:
     * at density 2.0, bold is 32 and regular is 30.
     */
    private Font latoBoldFont, latoRegularFont;

	public LocalTableOfContentsDelegate(Context context, DocumentViewController docViewer) {
        this.context = context;
        documentViewer = docViewer;
        AssetManager assetManager = Application.assets();

        latoBoldFont = new Font(Typeface.createFromAsset(assetManager, "Lato-Bold.ttf"), 16.0f * Utils.screenDensity());
        latoRegularFont =  new Font(Typeface.createFromAsset(assetManager, "Lato-Regular.ttf"), 15.0f * Utils.screenDensity());
	}

    /**
     * This only stores the value, so the highlight changes the next time a row goes through
     * contentsWillRenderItemType.
     */
    public void setCurrentPageNumber(int n) {
        currentPageNumber = n;
    }


	@Override
    public void contentsDidAddControlsForItemType(TableOfContentsControl contents, TableOfContentsItemType type, View view) {
	    // Only section rows get the bar and background. The tags 1561 and 1565 are the keys
	    // contentsWillRenderItemType uses to find them, so the two methods must use the same
	    // values. The cast below needs the control to pass a ViewGroup.
	    if (type == TableOfContentsItemType.Section) {
	    	View verticalBar = new View(context);
	    	// The bar is 5dp wide and as tall as a section row, which is the height
	    	// contentsHeightForItemType gives for sections other than page 0.
	    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.convertDpToPx(5), Utils.convertDpToPx(sectionRowHeightDp));
	        verticalBar.setLayoutParams(params);
	        verticalBar.setTag(1561);
                ((ViewGroup)view).addView(verticalBar);

	        View coverStoriesBackground = new View(context);
	        // The background is as tall as a normal row, which is the height the page-0 cover row
	        // gets, where this view shows the highlight.
	        RelativeLayout.LayoutParams paramsCover = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.convertDpToPx(rowHeightDp));
                paramsCover.setMargins(0, 0, 0, 0);
	        coverStoriesBackground.setTag(1565);
	        coverStoriesBackground.setLayoutParams(paramsCover);
                ((ViewGroup)view).addView(coverStoriesBackground);
	    }
	}


	@Override
    public void contentsWillRenderItemType(TableOfContentsControl contents, TableOfContentsItemType type, int pageNumber, View view) {
			final boolean selected = pageNumber == currentPageNumber;

			// Only section rows carry the bar and background, so for articles and separators those
			// two lookups find nothing, and they are only used in the section branches.
			Label label = view.findViewWithTag(5);
	        View verticalBar = view.findViewWithTag(1561);
	        View coverStoriesBackground = view.findViewWithTag(1565);

	        // Width is the row width minus the indent. The top margin is derived from the row
	        // height: sections get (int)(35 * 0.25) = 8dp and articles get (int)(45 * 0.28) =
	        // 12dp.
	        RelativeLayout.LayoutParams sectionParams = new RelativeLayout.LayoutParams(view.getWidth() - Utils.convertDpToPx(sectionIndentDp), RelativeLayout.LayoutParams.WRAP_CONTENT);
	        sectionParams.setMargins(Utils.convertDpToPx(sectionIndentDp), Utils.convertDpToPx((int)(sectionRowHeightDp * 0.25)), 0, 0);

	        RelativeLayout.LayoutParams articleParams = new RelativeLayout.LayoutParams(view.getWidth() - Utils.convertDpToPx(articleIndentDp), RelativeLayout.LayoutParams.WRAP_CONTENT);
	        articleParams.setMargins(Utils.convertDpToPx(articleIndentDp), Utils.convertDpToPx((int)(rowHeightDp * 0.28)), 0, 0);

            if (type != TableOfContentsItemType.Separator) label.setBackgroundColor(0x00000000);

	        // For articles the whole row view gets the highlight drawable when selected, and its
	        // background is cleared otherwise.
	        if (type == TableOfContentsItemType.Article) {
	        	label.setLayoutParams(articleParams);
                        highlightView(selected, view);
	        }

            // Page 0 is handled as the cover row below. For any other section, a missing or
            // malformed colour category leaves the bar transparent.
            if (type == TableOfContentsItemType.Section && pageNumber != 0) {
                // The control's data source must be an AtomFeedDataSource for this cast to
                // succeed.
                AtomEntry entry = ((AtomFeedDataSource)contents.dataSource()).entryForPageNumber(pageNumber);
                String colorString = entry.categoryWithScheme(Scheme.COLOR);
                // Stays transparent when the category is absent or empty. Color.parseColor throws
                // IllegalArgumentException on an unknown format, which is caught below.
                int barColor = 0x00000000;
                if (colorString != null && !colorString.isEmpty()) {
                    try {
                        barColor = Color.parseColor(colorString);
                    } catch (IllegalArgumentException e) {
                        barColor = 0x00000000;
                    }
                }
                verticalBar.setBackgroundColor(barColor);
                // The section name is upper-cased using the default locale.
                label.setText(contents.dataSource().sectionForPageNumber(pageNumber).toUpperCase());

                label.setLayoutParams(sectionParams);
                label.setFont(latoBoldFont);
            }

            // Page 0 is the cover row. It uses the article indent and regular font, and it has no
            // colour bar.
            if (type == TableOfContentsItemType.Section && pageNumber == 0) {
                label.setLayoutParams(articleParams);
                // Row colour follows the control's own selection: dark grey when another page is
                // selected, and 0x000000 (alpha 0, so transparent) when page 0 is. The highlight
                // below instead follows currentPageNumber.
                if (contents.selectedPageNumber()!= pageNumber)
                    view.setBackgroundColor(Color.argb(0xff, 0x1a, 0x1d, 0x1f));
                else
                    view.setBackgroundColor(0x000000);

                highlightView(selected, coverStoriesBackground);

                // The background view was added after the label, so it would sit on top. This
                // brings the label above it so the label draws and receives taps.
                label.bringToFront();
                label.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Selecting page 0 on the viewer's table of contents, then notifying the
                        // viewer, makes a tap behave like choosing the cover.
                        documentViewer.tableOfContents.setSelectedPageNumber(0);
                        documentViewer.contentsSelectionChanged();
                    }
                });
                label.setFont(latoRegularFont);
                verticalBar.setBackgroundColor(0x00000000);
            }
	}


	@Override
    public float contentsHeightForItemType(TableOfContentsControl contents, TableOfContentsItemType type, int pageNumber, float width) {
			// These heights must agree with the ones used when the row views are built.
			if (type == TableOfContentsItemType.Section && pageNumber != 0)
	            return Utils.convertDpToPx(sectionRowHeightDp);

			// The cover row is a section but takes the normal row height, to match the height of
			// coverStoriesBackground.
			if (type == TableOfContentsItemType.Section && pageNumber == 0)
	            return Utils.convertDpToPx(rowHeightDp);

			return Utils.convertDpToPx(rowHeightDp);
	}


    /**
     * The drawable is loaded on every call. A null background removes any earlier background, so
     * an unselected view ends up with none.
     */
    private void highlightView(boolean highlighted, View view) {
        Drawable selectedDrawable = context.getResources().getDrawable(R.drawable.highlightedsectionbackground);
        // setBackground exists only from API 16 (Jelly Bean), so older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(highlighted ? selectedDrawable : null);
        } else
            view.setBackground(highlighted ? selectedDrawable : null);

    }

}
