/*
 * Drives a document-reading screen: a paged document control, a thumbnail navigator and a slide-in
 * table of contents, under a custom action bar with back and contents buttons, a logo and the
 * current section title. viewDidLoad builds and wires these views, and it must run before
 * openDocument, which binds a document's pane manager, image store and data source to the page
 * control. When the data source has the extended interface, openDocument also fills the contents
 * list through a TOCFilteredDataSource. Page-number changes, observed on the page control, update
 * the section title, the contents selection and analytics. The navigator and contents list are
 * kept mutually exclusive, and opening the contents shifts the page control right by 285 dp.
 */
package com.elrora.mobile.DocumentView;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.altero.pugpig.app.Application;
import com.altero.pugpig.app.ViewLauncher;
import com.altero.pugpig.datasource.AtomFeedDataSource;
import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.datasource.DocumentExtendedDataSource;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.panemanagement.VariablePanePartitioning;
import com.altero.pugpig.sharing.EmailSharing;
import com.altero.pugpig.sharing.FacebookSharing;
import com.altero.pugpig.sharing.ShareManager;
import com.altero.pugpig.sharing.TwitterSharing;
import com.altero.pugpig.ui.Animation;
import com.altero.pugpig.ui.EdgeInsets;
import com.altero.pugpig.ui.Font;
import com.altero.pugpig.ui.ImageViewController;
import com.altero.pugpig.ui.Label;
import com.altero.pugpig.ui.PagedDocControl;
import com.altero.pugpig.ui.PagedDocControlDelegate;
import com.altero.pugpig.ui.PagedDocControlEx;
import com.altero.pugpig.ui.PagedDocThumbnailControl;
import com.altero.pugpig.ui.Size;
import com.altero.pugpig.ui.TableOfContentsControl;
import com.altero.pugpig.ui.WebView;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.ObserverList;
import com.elrora.mobile.R;
import com.elrora.mobile.Utils;
import com.elrora.mobile.sherlock.SherlockStandardViewController;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;

@SuppressWarnings("deprecation")
public class DocumentViewController extends SherlockStandardViewController implements View.OnClickListener, PagedDocControlDelegate {
	
	/**
	 * Fonts are built once in viewDidLoad, sized in points times screen density, and reused by the
	 * action bar title and by the contents labels in openDocument.
	 */
	private Font latoBold12Font;
	private Font latoRegular15Font;
	private Font latoLight19Font;
	
	/**
	 * These views exist only between viewDidLoad and viewDidUnload, which sets them to null;
	 * methods that use them must not run outside that window.
	 */
	private PagedDocControlEx pageControl;
	private PagedDocThumbnailControl thumbnailControl;
	public TableOfContentsControl tableOfContents;
	
	private DocumentManager documentManager;
	/**
	 * Set only when the opened document has an extended data source; while it is null,
	 * updateSelectedSection does nothing.
	 */
	private LocalTableOfContentsDelegate tocDelegate;
	/**
	 * Guards addObservers so the controller registers at most once for each key path on the page
	 * control.
	 */
	private boolean isObserving;
	/**
	 * Records the direction of the last page-control slide: true while the contents drawer is open
	 * and the page is shifted right.
	 */
	private boolean tocIsOpen;
	/**
	 * Last contents selection pushed to tocDelegate; updateSelectedSection compares against it so
	 * the contents list refreshes only when the selection really moves.
	 */
	private int previousPageNumber;
	
	private Label actionBarTitle;
	private LinearLayout logoHeader;
	private ImageButton backButton;
	private ImageButton tocButton;
	
	@Override
	public void init() {
	    super.init();
	    // Cached here because openDocument and the font-size menu action both go through the
	    // shared manager.
	    documentManager = DocumentManager.sharedManager();
	}
  
	@Override
    public void onStart() {
      super.onStart();
      // Activity start and stop are reported in pairs so analytics can measure time spent on this
      // screen.
      EasyTracker.getInstance(this).activityStart(this);
    }
  
    @Override
    public void onStop() {
      super.onStop();
      EasyTracker.getInstance(this).activityStop(this);
    }
	  
	public DocumentViewController() {
		// The layout resource must contain the views looked up by id in viewDidLoad, or the casts
		// and setup calls there fail.
		super(R.layout.documentview);
	}
	
	@SuppressWarnings({ "static-access" })
	@Override
	public void viewDidLoad() {
		super.viewDidLoad();
		
		AssetManager assets = Application.assets();
		
		// Setup font objects for use later
		latoBold12Font = new Font(Typeface.createFromAsset(assets, "Lato-Bold.ttf"), 12 * Utils.screenDensity());
		// With density 2, for example, these become 24, 30 and 38 pixels.
		latoRegular15Font = new Font(Typeface.createFromAsset(assets, "Lato-Regular.ttf"), 15*Utils.screenDensity());
		latoLight19Font = new Font(Typeface.createFromAsset(assets, "Lato-Light.ttf"), 19*Utils.screenDensity());
		
		boolean verticalScrolling = true;
		
		// Both views start hidden, so the drawer state and the last pushed selection are reset to
		// match.
		tocIsOpen = false;
		previousPageNumber = 0;
		
		ActionBar actionBar = getSupportActionBar();
		
		// The built-in title and home views are turned off so the inflated custom view below is
		// the only content of the bar.
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);	
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setHomeButtonEnabled(false);

	    // Custom action bar view with the TOC and back buttons and the section title
	    View v = getLayoutInflater().inflate(R.layout.documentlogo, null);
	    tocButton = v.findViewById(R.id.tocButton);
	    backButton = v.findViewById(R.id.backButton);
	    actionBarTitle = v.findViewById(R.id.actionBarTitle);
	    logoHeader = v.findViewById(R.id.titleheader);
	    actionBarTitle.setFont(latoLight19Font);  
	    
	    tocButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Raised first so the sliding contents list draws above the page control, which
				// moves aside while the list is visible.
				tableOfContents.bringToFront();
				toggleTableOfContents();
			}
		});
	    
	    backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The event is sent before finish() so the tap is recorded before the screen
				// closes.
				EasyTracker.getInstance(DocumentViewController.this).send(MapBuilder
					      .createEvent("Document Viewer",      	// Event category (required)
                                       "Return to edition picker",  // Event action (required)
                                       "Toggle toolbar (button)", 	// Event label
                                       null)            			// Event value
                                       .build());
	    		finish();
			}
		});
	    
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
		        ActionBar.LayoutParams.MATCH_PARENT,
		        ActionBar.LayoutParams.WRAP_CONTENT,
		        Gravity.LEFT | Gravity.CENTER_VERTICAL
		)        ;
		actionBar.setCustomView(v, lp);
		
		pageControl = (PagedDocControlEx) findViewById(R.id.pagedDocControl);
		thumbnailControl = (PagedDocThumbnailControl) findViewById(R.id.thumbnailControl);
		
		// Thumbnail sizes come from the longer and shorter screen sides; portrait swaps them so
		// thumbnails stay proportional to the page in each orientation.
		thumbnailControl.setLimitMemoryUse(true);
		thumbnailControl.setVisibility(View.GONE);
		thumbnailControl.setPageSeparation(10);
		Size thumbSize = computeThumbSize();
		thumbnailControl.setPortraitSize(new Size(thumbSize.height,
				thumbSize.width));
		thumbnailControl.setLandscapeSize(new Size(thumbSize.width,
				thumbSize.height));
		
		tableOfContents = (TableOfContentsControl) findViewById(R.id.tableOfContentsControl);
		// 2: selection change event
		tableOfContents.addActionForControlEvents(this, "contentsSelectionChanged",
				2);
		tableOfContents.setVisibility(View.GONE);
		
		// The delegate receives link and command callbacks; see documentDidClickLink and
		// documentDidExecuteCommand.
		pageControl.setDelegate(this);
		pageControl.setImageViewingEnabled(true);
		pageControl.setMonitorPageUpdates(true);
		pageControl.setScrollEnabled(verticalScrolling);
		pageControl.initFontSizeFromUserDefaults();
		// Linking the navigator lets the page control and thumbnail strip track one another's
		// position.
		pageControl.setNavigator(thumbnailControl);
		pageControl.addGestureListener(new GestureDetector.SimpleOnGestureListener() {
		    @Override
		    public boolean onSingleTapConfirmed(MotionEvent e) {
		    	// Returning false leaves the tap to any other gesture listeners on the page
		    	// control.
		    	hideToolbarControls();
		        return false;
		    }
		    
		    @Override
		    public boolean onDoubleTap(MotionEvent e) {
		    	onDoubleClick();
		        return false;
		    }
		});

		// Registered last, once the page control is fully set up, so the first change callback
		// finds every view it touches.
		addObservers();
		
		// Applied now for the starting orientation; later rotations arrive through
		// willRotateToInterfaceOrientation.
		updateLogo(Application.orientation());
	}
	
	private void addObservers() {
		if (!isObserving) {
			isObserving = true;
			pageControl.addObserver(this, "pageNumber", ObserverList.OPTION_NEW, null);
			pageControl.addObserver(this, "fractionalPageNumber", ObserverList.OPTION_NEW, null);
		}
	}
	
	private void removeObservers() {
		isObserving = false;
		pageControl.removeObserver(this, "pageNumber");
		pageControl.removeObserver(this, "fractionalPageNumber");
	}
		

	/**
	 * Called for both observed key paths. The section title comes from the data source only when
	 * its class directly implements DocumentExtendedDataSource; getInterfaces lists only
	 * interfaces declared on that class itself, not ones inherited from a superclass.
	 */
	public void observeValueForKeyPath(String keyPath, Object object, Dictionary change, Object context) {
		String currentSectionTitle = actionBarTitle.getText().toString();
		String newSectionTitle = null;
		AtomFeedDataSource dataSource = (AtomFeedDataSource) pageControl.dataSource();
		if (Arrays.asList(dataSource.getClass().getInterfaces()).contains(DocumentExtendedDataSource.class)) {
			newSectionTitle = dataSource.sectionForPageNumber(pageControl.pageNumber());
			// Advertising pages show an empty title rather than the section name.
			if (newSectionTitle.equals("ADVERTISING"))
				newSectionTitle = "";
			// Only whole page changes are logged; fractional-position updates while scrolling
			// would flood analytics.
			if (keyPath.equals("pageNumber")) {
				// Send a page change event to Google Analytics.
				EasyTracker.getInstance(this).send(MapBuilder.createEvent("Document Viewer",
						"Page Change",
						""+pageControl.pageNumber(), 
						new Long(pageControl.pageNumber()))
						.build()
						);				
			}
		}
		// Skips setText when the title is unchanged, since fractional updates arrive often during
		// scrolls.
		if (!currentSectionTitle.equals(newSectionTitle)) {
			actionBarTitle.setText(newSectionTitle);
		}
		
		if (keyPath.equals("pageNumber")) {
			// Contents entries use mapped page numbers, so the reader's original page number is
			// translated before it is selected; the list is empty until openDocument sets a data
			// source.
			TOCFilteredDataSource filteredDataSource = (TOCFilteredDataSource) tableOfContents.dataSource();
			if (filteredDataSource != null) { 
				tableOfContents.setSelectedPageNumber(filteredDataSource.sectionPageNumberForOriginal(pageControl.pageNumber()));
			}
		}
		
		updateSelectedSection();
	}
	
	@Override
	public void willRotateToInterfaceOrientation(int orientation) {
		updateLogo(orientation);
	}
	
	private void updateLogo(int orientation) {
		// The logo shows only when the relevant screen side is at least 800 dp: with density 2, a
		// portrait width of 1400 pixels is below 1600 and hides it, while 1600 or more shows it.
		if ((orientation == Configuration.ORIENTATION_PORTRAIT && Application.deviceWidth() < 800 * Utils.screenDensity()) ||
			(orientation == Configuration.ORIENTATION_LANDSCAPE && Application.deviceHeight() < 800 * Utils.screenDensity())) {
			logoHeader.setVisibility(View.GONE);
		} else {
			logoHeader.setVisibility(View.VISIBLE);
		}
	}
	
	private void updateSelectedSection() {
		// Reads the selection the contents list already holds, which observeValueForKeyPath or
		// openDocument has just set.
		int currentPageNumber = tableOfContents.selectedPageNumber();
		
		if (previousPageNumber != currentPageNumber && tocDelegate != null) {
			previousPageNumber = currentPageNumber;
			
			// The delegate is told first so the refreshed list can draw the current entry from it.
			tocDelegate.setCurrentPageNumber(currentPageNumber);
			
			// TableOfContentsControl.refresh() is not public, so call it through reflection
			try {
				Method m = TableOfContentsControl.class.getDeclaredMethod("refresh");
				m.setAccessible(true);
				m.invoke(tableOfContents);
			} catch (Exception e) {
				// String.valueOf keeps a null exception message from reaching the log call as
				// null; the reflection failure is logged and the list keeps its old look.
				Log.e(DocumentViewController.class.getName(), String.valueOf(e.getMessage()));
			}
		}
	}
	
	@Override
	public void viewDidUnload() {
		// Listeners are detached before the page control is destroyed and released, so no observer
		// or control callback reaches a torn-down view.
		removeObservers();
		tableOfContents.removeActionForControlEvents(this, "contentsSelectionChanged",
				2);
		pageControl.setMonitorPageUpdates(false);
		pageControl.destroy();
		
		pageControl = null;
		thumbnailControl = null;
		tableOfContents = null;
		super.viewDidUnload();
	}
	
	@Override
	public void viewWillAppear() {
		super.viewWillAppear();
	}

	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		// Snapshotting runs only while the screen is visible, started here and stopped in
		// viewWillDisappear.
		pageControl.startSnapshotting();
	}
	
	@Override
	public void viewWillDisappear() {
		super.viewWillDisappear();
		pageControl.stopSnapshotting();
	}
		
	@Override
	public void viewDidDisappear() {
		super.viewDidDisappear();
	}
	
	@Override
	public void didReceiveMemoryWarning() {
		super.didReceiveMemoryWarning();
		// Both the page image store and the thumbnail strip hold image memory, so each is asked to
		// release it.
		pageControl.imageStore().releaseMemory();
		thumbnailControl.releaseMemory();
	}
	
	public void openDocument(Document document) {
		// With no saved position, the document opens at page 0.
		openDocument(document, null);
	}

	public void openDocument(Document document, Object position) {
		// Clearing first means the manager is handed a change from null even when the same
		// document is reopened.
		documentManager.setCurrentlyReadingDocument(null);
		documentManager.setCurrentlyReadingDocument(document);
		
		boolean multiPane = true;
		if (multiPane)
			pageControl.setPaneManager(document.paneManagerWithClass(VariablePanePartitioning.class));
		pageControl.setImageStore(document.imageStore());
		pageControl.setDataSource(document.dataSource());
		// A saved position from an earlier reading session takes priority over starting at page 0.
		if (position != null)
			pageControl.restorePosition(position);
		else
			pageControl.setPageNumber(0);
		// Reset so the first updateSelectedSection call compares against a fresh document, not the
		// one read before.
		previousPageNumber = 0;
		
		DocumentDataSource dataSource = document.dataSource();
		((AtomFeedDataSource) dataSource).setSectionScheme("http://schema.pugpig.com/section");
		if (Arrays.asList(dataSource.getClass().getInterfaces()).contains(DocumentExtendedDataSource.class)) {
			// Contents-list styling applies only when a section structure is available; otherwise
			// the contents button is hidden and disabled instead.
			tableOfContents.setEdgeInsets(new EdgeInsets(Utils.convertDpToPx(0), 0, 0, 0));

			tableOfContents.setBackgroundColor(Color.argb(255,26,29,31));

			tableOfContents.sectionTitleLabel().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			tableOfContents.sectionTitleLabel().setTextColor(Color.WHITE);
			tableOfContents.sectionTitleLabel().setBackgroundColor(Color.BLACK);
			
			tableOfContents.setSectionEdgeInsets(new EdgeInsets(0, 0, 0, 0));
			
			tableOfContents.sectionTitleLabel().setFont(latoBold12Font);
			
			tableOfContents.articleTitleLabel().setFont(latoRegular15Font);
			tableOfContents.articleTitleLabel().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			tableOfContents.articleTitleLabel().setTextColor(Color.WHITE);
			tableOfContents.articleTitleLabel().setBackgroundColor(Color.argb(255,26,29,31));
			tableOfContents.setArticleBorderColor(Color.BLACK);
			
			tableOfContents.setArticleEdgeInsets(new EdgeInsets(0, 0, 0, 0));
			
			tocDelegate = new LocalTableOfContentsDelegate(getContext(), this);
			tableOfContents.setDelegate(tocDelegate);
			TOCFilteredDataSource filteredDataSource = new TOCFilteredDataSource();
			// The filtered source wraps the original and maps between its page numbers and the
			// list's entries, both ways.
			filteredDataSource.initWithDataSource((AtomFeedDataSource) dataSource);
			tableOfContents.setDataSource(filteredDataSource);
			// Selects the entry for the page just opened, using the original-to-mapped
			// translation.
			tableOfContents.setSelectedPageNumber(filteredDataSource.sectionPageNumberForOriginal(pageControl.pageNumber()));
			
			tocButton.setVisibility(View.VISIBLE);
			tocButton.setEnabled(true);
		} else {
			tocButton.setVisibility(View.GONE);
			tocButton.setEnabled(false);
		}
		
		updateSelectedSection();
	}
		
	public boolean documentDidClickLink(PagedDocControl doc, URL url) {
		// Returning false means this controller takes no special action for ordinary links and
		// leaves them to the page control.
		return false;
	}
	
	public void documentDidExecuteCommand(PagedDocControl doc, URL url) {
		// Commands arrive as URLs whose host names the command; for example, a path of "/img1"
		// with host onImageClick yields the image id "img1".
		String command = url.getHost();
		if (command != null && command.equals("onImageClick")) {
			String imageID = url.getPath();
			// Only a leading slash is stripped; a path of exactly "/" stays as it is.
			if (imageID != null && imageID.length() > 1)
				imageID = imageID.substring(1);
			// Opens the full-screen image viewer for the page control and image id.
			ViewLauncher launcher = ViewLauncher.launcherForClass(ImageViewController.class, doc, imageID);
			presentViewController(launcher);

			// Send an event to Google Analytics for tap on a full screen image.
			EasyTracker.getInstance(this).send(MapBuilder
				      .createEvent("Document Viewer",      	// Event category (required)
                                   "Tap for full screen image",  // Event action (required)
                                   imageID, 					// Event label
                                   null)            			// Event value
                                   .build());
		}
	}
	
	private Size computeThumbSize() {
		// The three values come from the current display; density is the pixel-per-dp factor.
		float d = getResources().getDisplayMetrics().density;
		float dw = getResources().getDisplayMetrics().widthPixels;
		float dh = getResources().getDisplayMetrics().heightPixels;

		// Swapping makes dw the longer side and dh the shorter, whatever the current orientation.
		if (dh > dw) {
			float temp = dh;
			dh = dw;
			dw = temp;
		}

		// Thumbnails take at most a third of each side; on low-density screens density/5 is
		// smaller. A 1280 by 800 screen at density 2 gives scale 1/3 and 426 by 266; at density 1,
		// scale 0.2 and 256 by 160.
		float scale = Math.min(1.0f / 3.0f, d / 5.0f);
		int thumbWidth = (int) (scale * dw);
		int thumbHeight = (int) (scale * dh);

		return new Size(thumbWidth, thumbHeight);
	}
	
	private void toggleNavigator() {

		// Track toggle (filmstrip button) / (toolbar button)
		EasyTracker.getInstance(this).send(MapBuilder
			      .createEvent("Document Viewer",      	// Event category (required)
		                   "Scrubber",  // Event action (required)
		                   "Toggle", 					// Event label
		                   null)            			// Event value
		                   .build());

		// Despite its name, show is true when the strip is visible, and it is passed as the hidden
		// flag, so a visible strip is hidden and a hidden one is shown.
		boolean show = thumbnailControl.getVisibility() == View.VISIBLE;
		
		// When opening the strip, an open contents list is closed first; that nested toggle only
		// closes, so the two methods never recurse back and forth.
		if (!show && tableOfContents.getVisibility() == View.VISIBLE) {
			toggleTableOfContents();
		}
		
		Animation.setHidden(thumbnailControl, show, 24, 0.5f);
		// The strip's own hidden flag is kept in step with the animated visibility.
		thumbnailControl.setHidden(show);
	}

	private void toggleTableOfContents() {
		
		// Track toggle (filmstrip button) / (toolbar button)
		EasyTracker.getInstance(this).send(MapBuilder
			      .createEvent("Document Viewer",      	// Event category (required)
		                   "Table of contents",  // Event action (required)
		                   "Toggle toolbar (button)", 					// Event label
		                   null)            			// Event value
		                   .build());
		
		// As in toggleNavigator, show is true when the list is already visible and so means it is
		// about to hide.
		boolean show = tableOfContents.getVisibility() == View.VISIBLE;
		
		if (!show && thumbnailControl.getVisibility() == View.VISIBLE) {
			toggleNavigator();
		}

		Animation.setHidden(tableOfContents, show, 17, 0.5f);
	
		// The page control slides right when the list opens and back left when it closes.
		animatePageControl(!show);
	}

	private void animatePageControl(final boolean moveRight){
		tocIsOpen = moveRight;
		// 285 dp is both the slide distance here and the left margin applied at the end, so the
		// page lands exactly where the animation left it.
		int pixels = Utils.convertDpToPx(285);
		
		android.view.animation.Animation animation = new TranslateAnimation(
				android.view.animation.Animation.ABSOLUTE,
				0,
				android.view.animation.Animation.ABSOLUTE,
				moveRight ? pixels : -pixels,
				android.view.animation.Animation.ABSOLUTE,
				0,
				android.view.animation.Animation.ABSOLUTE,
				0
		);
		
		animation.setDuration(500);
		// Without fill-after the view snaps back when the animation ends; the listener then makes
		// the shift permanent through layout margins.
		animation.setFillAfter(false);
		animation.setAnimationListener(new android.view.animation.Animation.AnimationListener() {

			@Override
			public void onAnimationStart(android.view.animation.Animation arg0) {
			}
			
			@Override
			public void onAnimationRepeat(android.view.animation.Animation arg0) {			
			}
			
			@SuppressWarnings("deprecation")
			@Override
			public void onAnimationEnd(android.view.animation.Animation arg0) {
				
			
				FrameLayout.LayoutParams rlp;
				// Keeping the current width and height when moving right shifts the page without
				// squeezing it; moving back restores full-size matching of the parent.
				if(moveRight)
					rlp = new FrameLayout.LayoutParams(pageControl.getWidth() ,pageControl.getHeight());
				else
					rlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				
				// The 5 dp top margin is set in both directions so closing the list does not
				// change the vertical position.
				rlp.topMargin = Utils.convertDpToPx(5);
				rlp.leftMargin = Utils.convertDpToPx(moveRight ? 285 : 0);
				
				pageControl.setLayoutParams(rlp);
			}
		});
		
		pageControl.startAnimation(animation);
		
	}

	@SuppressWarnings("unused")
	private void toggleStylingInWebView(){
		if(pageControl.currentPageView() instanceof WebView){
			WebView webView = (WebView) pageControl.currentPageView();
			if(webView != null){
				if(tocIsOpen){
					pageControl.stringByEvaluatingScript("document.body.className += ' toc';");
				} else {
					pageControl.stringByEvaluatingScript("document.body.className = document.body.className.replace(/toc/g, '');");
				}

				//Redraw Hack
				redrawWebViewHack();
			}
		}
	}
	
	@SuppressWarnings("unused")
	private void redrawWebViewHack() {
		pageControl.stringByEvaluatingScript("document.body.style.display='none';");
		pageControl.stringByEvaluatingScript("document.body.offsetHeight;");
		pageControl.stringByEvaluatingScript("document.body.style.display='block';");
	}
	
	public void contentsSelectionChanged() {
		// The list returns a mapped number, which is translated back to the original page before
		// the page control navigates.
		int page = tableOfContents.selectedPageNumber();
		page = ((TOCFilteredDataSource) tableOfContents.dataSource()).originalPageNumberForMapped(page);
		
		pageControl.setPageNumber(page, true);
		
		// On tablets the list stays open after a selection; on smaller screens it closes to
		// uncover the page.
		if (!isTablet())
			toggleTableOfContents();
	}
	
	public void hideToolbarControls() {
		// Unlike the toggles, this path hides whatever is open without sending analytics and never
		// opens anything.
		if (tableOfContents.getVisibility() == View.VISIBLE) {
			Animation.setHidden(tableOfContents, true, 17, 0.5f);
			// Slides the page control back left, because the contents list is being closed.
			animatePageControl(false);
		}
		
		if (thumbnailControl.getVisibility() == View.VISIBLE) {
			Animation.setHidden(thumbnailControl, true, 24, 0.5f);
			thumbnailControl.setHidden(true);
		}
	}

	public void onClick(View v) {
		
	}
	
	public void onDoubleClick() {
		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The hardware menu key toggles the thumbnail navigator
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			toggleNavigator();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    // The menu inflated here supplies the thumbnail, font-size and share items handled in
	    // onOptionsItemSelected.
	    getSupportMenuInflater().inflate(R.menu.documentviewmenu, menu);
	    return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            this.dismissViewController();
	            break;
	        case R.id.elrora_thumbnail_button:
	    		toggleNavigator();

	            break;
	        case R.id.elrora_fontsize_button:
				// Render state is cleared before the size changes so pages are drawn again at the
				// new size.
				documentManager.clearRenderState();
				// Steps the font scale through 0.5 to 1.0 in 0.1 steps, and the result is saved so
				// later documents open at the same size.
				pageControl.cycleFontSizeFrom(0.50f, 1.00f, 0.10f, false);
				pageControl.saveFontSizeToUserDefaults();
				
				// Track font size.
				String fontSize = "" + pageControl.fontSize();
				EasyTracker.getInstance(this).send(MapBuilder
				      .createEvent("Document Viewer",      								// Event category (required)
                               "Change font size",  		// Event action (required)
                               "" + fontSize, 	// Event label
                               null)            									// Event value
                               .build());
	            break;
	        case R.id.menu_item_share:
				// Each sharing service works from the page control's current content, and the
				// manager offers all three under one prompt.
				EmailSharing email = new EmailSharing(pageControl);
				FacebookSharing facebook = new FacebookSharing(pageControl);
				TwitterSharing twitter = new TwitterSharing(pageControl);
				ShareManager sharing = new ShareManager("Share via");
				sharing.addSharingService(email);
				sharing.addSharingService(facebook);
				sharing.addSharingService(twitter);
				sharing.share();
				
				EasyTracker.getInstance(this).send(MapBuilder
						      .createEvent("Document Viewer",      	// Event category (required)
	                                   "Sharing",  // Event action (required)
	                                   "sharing", 					// Event label
	                                   null)            			// Event value
	                                   .build());
	        	
	        	break;

	    }

	    // True is returned for every item, including ids with no matching case.
	    return true;
	}
	
	public boolean isTablet() {
		// Large and extra-large screen layouts count as tablets, since the masked size value is
		// compared with at least SCREENLAYOUT_SIZE_LARGE.
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)>= 		
		Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
