/*
 * Shows a table of contents beside the reader and keeps it in step with the content view.
 * initWithContentView stores the content view and adds this fragment to the activity's container.
 * onCreateView then styles the TableOfContentsControl and registers this object as its delegate
 * and as the target of a named selection action. The delegate callbacks add extra views to section
 * rows, set row heights and restyle each row before it renders, and they treat the section at page
 * 0 like an article row. A selection made in the control moves the content view to that page, and
 * updateContentsSelectionForPageWithToken mirrors the content view's page back into the control.
 */
package com.elrora.mobile;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.data_source_filter.KGFilteredDataSource;
import com.altero.pugpig.datasource.DocumentExtendedDataSource;
import com.altero.pugpig.net.datasource.PPUniquePageToken;
import com.altero.pugpig.ui.EdgeInsets;
import com.altero.pugpig.ui.Font;
import com.altero.pugpig.ui.Label;
import com.altero.pugpig.ui.PPAbstractTableOfContentsProvider;
import com.altero.pugpig.ui.PPContentViewTableOfContentsInterface;
import com.altero.pugpig.ui.PPTheme;
import com.altero.pugpig.ui.TableOfContentsControl;
import com.altero.pugpig.ui.TableOfContentsDelegate;
import com.altero.pugpig.ui.TableOfContentsItemType;
import com.altero.pugpig.util.Dispatch;

public class ElroRaTableOfContents extends Fragment implements PPAbstractTableOfContentsProvider, TableOfContentsDelegate {

	private View rootView;
	
	private TableOfContentsControl tocControl;
	private Font latoBoldFont;
	private Font latoRegularFont;
	
	/**
	 * Left indents in dp for section and article labels; each label's width is the row width minus
	 * the same indent, so the label ends at the row's right edge.
	 */
	private int sectionIndentDp = 24;
	private int articleIndentDp = 48;
	
	/**
	 * Row heights in dp: sectionRowHeightDp for section rows other than page 0, rowHeightDp for the rest.
	 */
	private int sectionRowHeightDp = 35; private int rowHeightDp = 45;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.elrora_tableofcontents, container, false);
		
		latoBoldFont = new Font(Typeface.createFromAsset(Application.context().getAssets(), "Lato-Bold.ttf"), 16f * Utils.screenDensity());
		latoRegularFont = new Font(Typeface.createFromAsset(Application.context().getAssets(),"Lato-Regular.ttf"), 15f * Utils.screenDensity());
		
		tocControl = this.rootView.findViewById(R.id.toc_control);
		tocControl.setBackgroundColor(Color.argb(255, 26, 29, 31));
		tocControl.setEdgeInsets(new EdgeInsets(Utils.convertDpToPx(0), 0, 0, 0));
		
		tocControl.setSectionBorderColor(Color.BLACK);
		tocControl.setArticleBorderColor(Color.BLACK);
		
		Label titleLabel = tocControl.sectionTitleLabel();
		titleLabel.setFont(latoBoldFont);
		titleLabel.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		titleLabel.setBackgroundColor(Color.BLACK);
		tocControl.setSectionEdgeInsets(new EdgeInsets(0, 0, 0, 0));
		
		Label articleTitleLabel = tocControl.articleTitleLabel();
		articleTitleLabel.setFont(latoRegularFont);
		articleTitleLabel.setTextColor(Color.WHITE);
		articleTitleLabel.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		articleTitleLabel.setBackgroundColor(Color.argb(255, 26, 29, 31));
		tocControl.setArticleEdgeInsets(new EdgeInsets(0, 0, 0, 30));
		
		tocControl.setSelectedBackgroundColor(Color.DKGRAY);
		tocControl.setSelectedTextColor(Color.WHITE);
		
		tocControl.setDelegate(this);
		// Registers contentsSelectionChanged by name, so that method must keep its name and its
		// single Object parameter or selection stops reaching the content view.
		tocControl.addActionForControlEvents(this, "contentsSelectionChanged", 2);
		
		// A data source set before this view existed was only stored, because tocControl was still
		// null; it is re-applied here by name through Dispatch with zero delay.
		if (dataSource != null) Dispatch.performSelectorAfterDelay(this, "setDataSource", dataSource, 0.0);
		
		return this.rootView;
	}
	
	
    // ---------------------------------------------------
    // Delegate Methods
    // ---------------------------------------------------
    
    // Invoked by name through the control's registered action
    void contentsSelectionChanged(Object sender) {
    	
        // A selected page of -1 means nothing is selected. The page number is turned into a token
        // against the current data source, so both must be present before the content view is
        // moved.
        if (tocControl.selectedPageNumber() > -1 && dataSource() != null) contentView().selectPageWithToken(PPUniquePageToken.uniquePageTokenForPageNumber(tocControl.selectedPageNumber(), dataSource()));
    }
    
    public void contentsWillRenderItemType(TableOfContentsControl tocControl, TableOfContentsItemType contentsItemType, int pageNumber, View itemView) {
    	
    	// Tag 1561 finds the color bar that contentsDidAddControlsForItemType adds to section
    	// rows; on other rows it may be null, but it is only used in the section branches.
    	Label label = itemView.findViewWithTag(5);
    	View sectionColorView = itemView.findViewWithTag(1561);
    	itemView.findViewWithTag(1565);

    	RelativeLayout.LayoutParams sectionParams;
    	RelativeLayout.LayoutParams articleParams;
    	
    	sectionParams =new RelativeLayout.LayoutParams(itemView.getWidth()-Utils.convertDpToPx(sectionIndentDp), RelativeLayout.LayoutParams.WRAP_CONTENT);
    	// The top margin is a fraction of the row height, truncated in dp before conversion: 35 ×
    	// 0.25 = 8.75 gives 8dp for sections.
    	sectionParams.setMargins(Utils.convertDpToPx(sectionIndentDp), Utils.convertDpToPx((int)((double)sectionRowHeightDp*0.25)), 0, 0); //24
    	
    	articleParams = new RelativeLayout.LayoutParams(itemView.getWidth()-Utils.convertDpToPx(articleIndentDp), RelativeLayout.LayoutParams.WRAP_CONTENT);
    	// For articles, 45 × 0.28 = 12.6 gives 12dp.
    	articleParams.setMargins(Utils.convertDpToPx(articleIndentDp), Utils.convertDpToPx((int)((double)rowHeightDp*0.28)), 0, 0); //48
    	
    	// Separators keep the label's own background; every other row gets a transparent label, so
    	// the row's background shows through.
    	if (contentsItemType !=  TableOfContentsItemType.Separator) {
    		label.setBackgroundColor(Color.TRANSPARENT);
    	}
    	
    	if (contentsItemType == TableOfContentsItemType.Article) {
    		label.setLayoutParams(articleParams);
    	}
    	
    	// Regular sections get a color bar from the entry's color category, an upper-cased section
    	// title, the section indent and the bold font. The control's data source must be a
    	// KGFilteredDataSource, or the cast throws.
    	if (contentsItemType == TableOfContentsItemType.Section && pageNumber != 0) {
    		// A missing or unparseable color category leaves the color bar transparent.
    		String sectionColor = ((KGFilteredDataSource)tocControl.dataSource()).entryForPageNumber(pageNumber).categoryWithScheme(Scheme.COLOR);
    		int sectionColorValue = Color.TRANSPARENT;
    		if (sectionColor != null && !sectionColor.isEmpty()) {
    			try {
    				sectionColorValue = Color.parseColor(sectionColor);
    			} catch (IllegalArgumentException e) {
    				sectionColorValue = Color.TRANSPARENT;
    			}
    		}
    		sectionColorView.setBackgroundColor(sectionColorValue);
    		label.setText(tocControl.dataSource().sectionForPageNumber(pageNumber).toUpperCase());
    		label.setLayoutParams(sectionParams);
    		label.setFont(latoBoldFont);
    	}
    	
    	// The section at page 0 is styled as an article row: it uses the article indent and
    	// regular font, has no color bar, and has a dark background unless it is the selected
    	// page.
    	if (contentsItemType == TableOfContentsItemType.Section && pageNumber == 0) {
    		label.setLayoutParams(articleParams);
    		
    		if (tocControl.selectedPageNumber() != pageNumber) 
    		    itemView.setBackgroundColor(Color.argb(255, 26, 29, 31));
    		else    		
    		    itemView.setBackgroundColor(Color.TRANSPARENT);
    	   		  
    		
    		// The label is raised and given its own click handler, which selects page 0 and then
    		// runs the same path as the control's action, with a null sender.
    		label.bringToFront();
    		final TableOfContentsControl tableOfContents = this.tocControl;
        	label.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View clickedView) {
					tableOfContents.setSelectedPageNumber(0);
					ElroRaTableOfContents.this.contentsSelectionChanged(null);
				}
			});
        	
        	label.setFont(latoRegularFont);
        	
        	sectionColorView.setBackgroundColor(Color.TRANSPARENT);
    	}
    	
    	// Ripple backgrounds need Lollipop (API 21) or later; older devices keep the plain color
    	// set above.
    	if (itemView == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        // The solid color is read before setBackgroundResource replaces the drawable, then
        // reapplied to the ripple through PPTheme; reversing the order would lose the color.
        if (itemView.getBackground() != null && itemView.getBackground() instanceof ColorDrawable){
            int color = ((ColorDrawable)itemView.getBackground()).getColor();
            itemView.setBackgroundResource(R.drawable.ripple);
            PPTheme.setMaterialBackgroundColor(itemView, color);
        }
        
    };

    /**
     * Adds views to section rows only: the color bar tagged 1561 and a full-width view tagged 1565
     * that is rowHeightDp tall. contentsWillRenderItemType later finds them by these tags.
     */
    public void contentsDidAddControlsForItemType(TableOfContentsControl tocControl, TableOfContentsItemType contentsItemType, View itemView){
    	
		if (contentsItemType == TableOfContentsItemType.Section) {
			View sectionColorView = new View(Application.context());
			// A 5dp-wide color bar, sectionRowHeightDp tall, later filled with the section's color.
			sectionColorView.setLayoutParams(new RelativeLayout.LayoutParams(Utils.convertDpToPx(5), Utils.convertDpToPx(sectionRowHeightDp)));
			sectionColorView.setTag(1561);
			((ViewGroup) itemView).addView(sectionColorView);
			
			View bottomTabs = new View(Application.context());
			RelativeLayout.LayoutParams bottomTabLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.convertDpToPx(rowHeightDp));
			bottomTabLayout.setMargins(0, 0, 0, 0);
			bottomTabs.setTag(1565);
			bottomTabs.setLayoutParams(bottomTabLayout);
			((ViewGroup) itemView).addView(bottomTabs);
		}
    }

    /**
     * Section rows other than page 0 are sectionRowHeightDp (35dp) tall, and every other row,
     * including the page-0 section, is rowHeightDp (45dp); baseHeight is ignored.
     */
    public float contentsHeightForItemType(TableOfContentsControl tocControl, TableOfContentsItemType contentsItemType, int pageNumber, float baseHeight) {
    	
    	if (contentsItemType == TableOfContentsItemType.Section && pageNumber != 0) return Utils.convertDpToPx(sectionRowHeightDp);
    	
        return Utils.convertDpToPx(rowHeightDp);
    }

    /**
     * These return fixed answers: lock mode 0 and no edit mode, so setEditMode has no effect.
     */
    public int drawerLayoutLockMode() {return 0;}
    

    public boolean editMode() {
    	return false;
    }

    public void setEditMode(boolean editMode) {}
    
    public boolean hasEditMode() {return false;}
	
	private PPContentViewTableOfContentsInterface contentView;
	private int currentPageNumber;
	
	public PPContentViewTableOfContentsInterface contentView() {return contentView;}
	
	@Override
	public PPAbstractTableOfContentsProvider initWithContentView(
			PPContentViewTableOfContentsInterface contentView) {
		// The content view must be an Activity, because it is cast to one to add this fragment.
		// commit is asynchronous, so onCreateView has not run yet when this returns.
		this.contentView = contentView;
		
		((Activity)contentView).getFragmentManager().beginTransaction().add(R.id.tableOfContentsContainer, this).commit();
		
		return this;
	}

	@Override
	public View tableOfContentsView() {
		// Null until onCreateView has run.
		return rootView;
	}

	@Override
	public float tableOfContentsWidth() {
		// The dimension is resolved to whole pixels and returned as a float.
		return getResources().getDimensionPixelSize(R.dimen.tableofcontents_width);
	}
	
	private DocumentExtendedDataSource dataSource;
	public DocumentExtendedDataSource dataSource() { return dataSource;}
	
	@Override
	public void setDataSource(DocumentExtendedDataSource dataSource) {
	    this.dataSource = dataSource;
	    // Without a control yet, the source is only stored, and onCreateView applies it later; a
	    // null source is stored but never passed to the control.
	    if (dataSource != null  && tocControl != null) tocControl.setDataSource(dataSource);
	}

	@Override
	public void updateContentsSelectionForPageWithToken(PPUniquePageToken pageToken) {
		// A null token, or any page number below 0, leaves the control's selection unchanged.
		int pageNumber = -1;
		if (pageToken != null) pageNumber = PPUniquePageToken.pageNumberForUniquePageToken(pageToken, dataSource());
		
        if (tocControl != null && pageNumber > -1) tocControl.setSelectedPageNumber(pageNumber);
	}
	

}
