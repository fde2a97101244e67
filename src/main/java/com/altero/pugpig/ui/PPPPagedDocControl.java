/*
 * Defines the operations a paged document view offers its hosts. These cover page and pane
 * navigation and counts, and wiring of the data source, pane manager and image store. They also
 * cover saving and restoring a reading position, appearance switches such as full-page mode and
 * font size, and teardown. It extends Observable, so implementations can also be observed.
 */
package com.altero.pugpig.ui;

import android.widget.ImageView;

import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.imagestore.DocumentImageStore;
import com.altero.pugpig.panemanagement.DocumentPaneManagement;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Observable;

public interface PPPPagedDocControl extends Observable
{
	public void setScrollEnabled(boolean value);

	public void setUserInteractionEnabled(boolean enabled);

	public void setMonitorPageUpdates(boolean val);
	
	public void setPageNumber(int pageNumber);
	
	public void setPageNumber(int pageNumber, boolean animated);

	public void setPageSeparation(EdgeInsets edgeInsets);

	// Page Counting
	public int pageNumber();
	
	public int numberOfPages();
	
	public int paneNumber();
	
	public int numberOfPanes();
	
	/**
	 * Pane position as a float, unlike the whole-number paneNumber.
	 */
	public float fractionalPaneNumber();
	
	public float thumbPageNumber();
	
	// Data Source

	public DocumentDataSource dataSource();
	
	public void setDataSource(DocumentDataSource dataSource);
	
    public DocumentPaneManagement paneManager();
	
	public void setPaneManager(DocumentPaneManagement manager);

    public Dictionary customDataDictionary();
	
	public void setCustomDataDictionary(Dictionary customDataDictionary);
	
	// Position

	public Object savePosition();
	
	/**
	 * Accepts the object returned by savePosition; its form is up to the implementation.
	 */
	public void restorePosition(Object positionObject);
	
	// Appearance
	
	public void setDelegate(PPMPagedDocControlDelegate delegate);

	public void setFullPageMode(boolean fullPageMode);
	
	public void setFullPageMode(boolean fullPageMode, boolean animated);
	
	public boolean isFullPageMode();
	
    public void setShowAllPanes(boolean showAllPanes);
	
    public void setShowReflection(boolean showReflection);
	
	public ImageView coverView();
	
	public void stopSnapshotting();
	
	public void startSnapshotting();
	
	public float fontSize();
	
	public void setFontSize(float fontSize);

    public  void initFontSizeFromUserDefaults();
	
    public void setThumbnailPositionWithTop(float top, float left);

	// Classes

	public void addBodyClass(String theClass);

	public void removeBodyClass(String theClass);

	public void setImageViewingEnabled(boolean enabled);
	
	public void releaseMemory();
	
	public void setPaywall(PaywallView view);
	
	public void setImageStore(DocumentImageStore store);
	
	public void destroy();

	public void layoutSubviews();
	
	public PagedDocControlEx innerPagedDocControlEx();
	
	public void unregisterLoadEvent();
	
	/**
	 * Same signatures as View's getWidth and getHeight, so a View subclass implementing this
	 * interface gets them from View.
	 */
	public int getWidth();
	
	public int getHeight();
}
