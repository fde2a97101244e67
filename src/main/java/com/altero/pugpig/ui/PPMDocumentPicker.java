/*
 * Shows a scrolling picker of document covers. The first document is drawn as a large hero item
 * and the rest sit in a grid of one or two rows (horizontal scroll) or columns (vertical scroll).
 * A DocumentPickerSource owns the document list and builds one view per document; it calls back
 * here to add, refresh, render and remove those views, and this class sizes, places and decorates
 * them and then sets the scroll content size and restores the saved scroll position. A change to
 * any document's state, or an auth-change notification, rebuilds the layout through refresh.
 * Tapping a cover selects that document and fires control event 2 through the EventManager. When
 * there are no documents, a centred spinner (null list) or a message box (empty list) is shown
 * instead.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.PPPDocumentUtils;
import com.altero.pugpig.net.auth.PPPurchasesManager;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Helper;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.pugpig.util.ObserverList;
import com.altero.pugpig.util.PPMArrayUtils;
import com.altero.pugpig.util.PPMColorUtils;
import com.altero.pugpig.util.PPMStringUtils;
import com.altero.pugpig.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class PPMDocumentPicker extends RelativeLayout implements AbstractDocumentPicker, ScrollViewDelegate, DocumentPickerSourceDelegate, Control {

  private Boolean isPhone = false;
  /**
   * Cached row count from getRowsForDeviceScreenSize; -1 means it has not been worked out yet.
   */
  private int _rowsForDeviceScreenSize = -1;

  private DocumentPickerSource _controlsManager;
  private DocumentPickerDelegate _delegate;
  private ImageView _selectedCover;
  private EdgeInsets _contentInset;
  /**
   * Static, so one saved scroll offset is shared by every picker in the process. resetPosition
   * writes it and resetScrollPosition reads and rewrites it.
   */
  private static Point _storedLocation;
  /**
   * Extent of the hero item along the scroll axis, as returned by formatView. In vertical mode it
   * holds the hero's height, not its width.
   */
  private float _heroWidth;
  /**
   * Extent of one grid item along the scroll axis. In vertical mode it holds the item height;
   * placeViewInGrid uses it as the step between grid lines.
   */
  private float _itemWidth;
  private PPMDocumentPickerScrollDirections _scrollDirection;
  private String _blankErrorMessage;
  private View _promoSlot;

  private EventManager em = new EventManager(this);

  protected Size lastLayoutSize;
  /**
   * The current placeholder (spinner or message box). While it is set, layoutSubviews rebuilds the
   * placeholder instead of laying out documents.
   */
  private View _noDocsView;
  private ScrollView _scrollView;
  /**
   * Status captions indexed by document state value; see initControl and statusForDocument.
   */
  private ArrayList _labelTitles;
  private Document _selectedDocument;

  public PPMDocumentPicker(Context context) {
    super(context);
    initControl();
  }

  public PPMDocumentPicker(Context context, AttributeSet attrs) {
    super(context, attrs);
    initControl();
  }

  public PPMDocumentPicker(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initControl();
  }

  @Override
  public void setDocuments (ArrayList documents) {
    if (!PPMArrayUtils.arraysAreEqual(documents, _controlsManager.documents())) {
      if (_selectedDocument != null && documents != null && !documents.contains(_selectedDocument)) {
        setSelectedDocument(null);
      }
      _controlsManager.setDocuments(documents);
      int doccount = (documents() != null ? documents().size() : 0);
      if (doccount == 0)
        refreshNoDocuments();
    }
  }

  @Override
  public ArrayList documents() {
    return _controlsManager.documents();
  }
  
  public ImageView selectedCover() {
    return _selectedCover;
  }

  public void setSelectedCover(ImageView selectedCover) {
    this._selectedCover = selectedCover;
  }

  public void setSelectedDocument(Document selectedDocument) {
    // A new selection drops the remembered cover image, because that image belongs to the previous
    // document's view. The cover is set again in coverTapped or when the selected document's view
    // is refreshed.
    if (selectedDocument != _selectedDocument) {
      _selectedDocument = selectedDocument;
      setSelectedCover(null);
    }
  }
  
  public Document selectedDocument() {
    return _selectedDocument;
  }

  public void setPromoSlot(View promoSlot) {
    // Replacing the promo slot detaches the old view from its parent and places the new one at the
    // outer gutter inside the scroll view. The hero and grid placement in horizontal mode then
    // shifts right by the promo width plus one grid gutter, so a full refresh follows.
    if (promoSlot != _promoSlot) {
      if (_promoSlot != null) {
        ViewGroup container = (ViewGroup) _promoSlot.getParent();
        container.removeView(_promoSlot);
      }
      _promoSlot = promoSlot;
      if (_promoSlot != null) {
        PPMTheme theme = PPMTheme.currentTheme();
        ViewUtils.setViewFrame(_promoSlot, new Rect(theme.outerGutter(), 0, _promoSlot.getWidth(), (float) _promoSlot.getHeight()));
        _scrollView.addView(_promoSlot);
      }
      refresh();
    }
  }

  public void setContentInset(EdgeInsets contentInset) {
  }

  public EdgeInsets contentInset() {
    return null;
  }

  public Document documentForView(View view) {
    return _controlsManager.documentForView(view);
  }

  public void setDelegate(DocumentPickerDelegate delegate) {
    this._delegate = delegate;
  }

  void setLabelTitles(ArrayList labelTitles) {
    _labelTitles = labelTitles;
  }

  void setScrollView(ScrollView scrollView) {
    _scrollView = scrollView;
  }

  void setControlsManager(DocumentPickerSource controlsManager) {
    _controlsManager = controlsManager;
  }

  public void setScrollDirection(PPMDocumentPickerScrollDirections scrollDirection) {
    this._scrollDirection = scrollDirection;
  }

  void setNoDocsView(View noDocsView) {
    _noDocsView = noDocsView;
  }

  public void setBlankErrorMessage(String blankErrorMessage) {
    _blankErrorMessage = blankErrorMessage;
  }

  public void resetPosition(Object position) {
    // Expects the Dictionary built by currentPosition, with a Document under "document" and a
    // Point under "location". A null position leaves the state unchanged. The stored location only
    // takes effect in resetScrollPosition, after the last document view is refreshed.
    if (position != null) {

      Dictionary dict = (Dictionary) position;
      Document doc = (Document) dict.objectForKey("document");
      Point loc = (Point) dict.objectForKey("location");

      _storedLocation = loc;
      setSelectedDocument(doc);
    }
  }

  public Dictionary currentPosition() {
      // Pairs for withObjectsAndKeys are given as value then key, so this is the same shape that
      // resetPosition reads back.
      return Dictionary.withObjectsAndKeys(
              new Object[] {_selectedDocument,"document",_scrollView.contentOffset(),"location"});
  }

  private void initControl(){
    // In the layout editor only the application's edit-mode setup runs; no scroll view or source
    // is built.
    if(isInEditMode()){
      Application.initialiseInEditModeForView(this);
      return;
    }

    // the order matches the document state values used as indices
    setLabelTitles( new ArrayList<String>(Arrays.asList(
          PPMStringUtils.getLocalizedString("pugpig_label_docpicker_new", "Free"),
          PPMStringUtils.getLocalizedString("pugpig_label_docpicker_updated", "Updated"),
          PPMStringUtils.getLocalizedString("pugpig_label_docpicker_authorising", "Authorising"),
          PPMStringUtils.getLocalizedString("pugpig_label_docpicker_downloading", "Downloading"),
          PPMStringUtils.getLocalizedString("pugpig_label_docpicker_processing", "Unpacking"),
          PPMStringUtils.getLocalizedString("pugpig_label_docpicker_downloaded", "Read"),
          PPMStringUtils.getLocalizedString("pugpig_label_docpicker_clearing", "Resetting"),
          PPMStringUtils.getLocalizedString("pugpig_label_docpicker_requiresauthorisation", "Buy"))));

    setScrollView(new ScrollView(getContext()));
    _scrollView.setDelegate(this);
    _scrollView.setBackgroundColor(Color.TRANSPARENT);
    _scrollView.setHorizontalScrollBarEnabled(false);
    _scrollView.setVerticalScrollBarEnabled(false);

    // The narrow-side value computed here is not used in this method; maxDimension works out its
    // own.
    DisplayMetrics metrics = Application.context().getResources().getDisplayMetrics();
    int screenNarrowSide = metrics.heightPixels < metrics.widthPixels ? metrics.heightPixels : metrics.widthPixels;

    ViewUtils.addSubview(this, _scrollView, new Rect(0,0, -2, -1), 40);

    // Taken before the first layout, so it normally records 0x0 and the first real layout counts
    // as a size change in onLayout.
    lastLayoutSize = new Size(getWidth(), getHeight());

    // controlsManager
    setControlsManager((DocumentPickerSource) new DocumentPickerSource().init());
    _controlsManager.setDelegate(this);
    _controlsManager.setContext(getContext());

    // The observer is registered with the method name "refresh", so an auth change rebuilds every
    // document view.
    NotificationCenter.addObserver(this, "refresh", "KGAuthChangeNotification", null);
    // Phones scroll vertically with the hero above the grid; otherwise the picker scrolls
    // horizontally with the hero at the left.
    if (isPhone)
      setScrollDirection(PPMDocumentPickerScrollDirections.Vertical);
    else
      setScrollDirection(PPMDocumentPickerScrollDirections.Horizontal);
  }

  private void refresh() {
    // Rebuilds everything: an empty or null list gets the placeholder, otherwise the source
    // re-sends a refresh callback for each view and then renders them.
    int doccount = (documents() != null ? documents().size() : 0);
    if (doccount == 0)
      refreshNoDocuments();
    else {
      _controlsManager.refreshDocuments();
      _controlsManager.renderDocuments();
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // Relayout is skipped unless the view's size actually changed since the last pass, so ordinary
    // layout passes do not reposition every item.
    super.onLayout(changed, left, top, right, bottom);
    if(isInEditMode() == false) {
      Size newSize = new Size(getWidth(), getHeight());
      if (!lastLayoutSize.equals(newSize)){
        layoutSubviews();
        lastLayoutSize = newSize;
      }
    }
  }

  public void layoutSubviews() {
    // With a placeholder showing, the placeholder is rebuilt to centre it in the new size;
    // otherwise the content size is recalculated and every document view is re-formatted and
    // placed again.
    if (_noDocsView != null)
      refreshNoDocuments();
    else {
      resizeContent();
      _controlsManager.refreshDocuments();
    }
  }
  
  /**
   * Caps a size at 90% of the screen's narrow side. With a 1080 px narrow side the cap is 972, so
   * 1000 becomes 972 and 800 stays 800.
   */
  private float maxDimension(float contentSize) {
    DisplayMetrics metrics = Application.context().getResources().getDisplayMetrics();
    int screenNarrowSide = metrics.heightPixels < metrics.widthPixels ? metrics.heightPixels : metrics.widthPixels;
    return contentSize >= screenNarrowSide * 0.9f ? screenNarrowSide * 0.9f : contentSize;
  }

  private void formatHeroView(View view) {
    // The hero gets the full usable height in horizontal mode, or half the width less a gutter in
    // vertical mode, the same width a grid column gets.
    PPMTheme theme = PPMTheme.currentTheme();

    float sizeAllocation;
    if (_scrollDirection == PPMDocumentPickerScrollDirections.Horizontal) {
      sizeAllocation = maxDimension(_scrollView.getHeight() - theme.outerGutter());
    }
    else
      sizeAllocation = (_scrollView.getWidth() - theme.gridGutter()) * 0.5f;
    
    _heroWidth = formatView(view, sizeAllocation, 1);
    
    // In vertical mode the hero puts its name label, and below it the description, in the right
    // half beside the cover. The label starts at half the view width plus half a gutter and at the
    // bottom of the cover.
    if (_scrollDirection == PPMDocumentPickerScrollDirections.Vertical) {
      Rect contentRect = new Rect(0, 0, view.getWidth(), view.getHeight());
      View cover = view.findViewWithTag(DocumentPickerSource.TAG_COVER);
      Label label = (Label) view.findViewWithTag(DocumentPickerSource.TAG_NAME);
      Rect lbounds = new Rect(label.getLeft(), label.getTop(), label.getWidth(), label.getHeight());
      lbounds.origin = new Point((view.getWidth () + theme.gridGutter()) * 0.5f, cover.getTop() + cover.getHeight());
      ViewUtils.setViewFrame(label, lbounds);
      
      Label description = (Label) view.findViewWithTag(PPMDocumentPickerTags.Description);
      description.setVisibility(VISIBLE);

      Size constraint = new Size(sizeAllocation, view.getHeight());
      // The description starts one grid gutter below the name label and is sized to its text,
      // wrapped to the allocation width.
      lbounds.origin.y += lbounds.size.height + theme.gridGutter();
      Size size = StringUtils.stringSizeWithFont(description.getText(), description.getFont(), constraint);
      lbounds.size = size;
      ViewUtils.setViewFrame(description, lbounds);
    }
  }

  private void formatView(View view) {
    PPMTheme theme = PPMTheme.currentTheme();

    // The allocation is the size of one item across the scroll axis. Horizontal example: scroll
    // height 600, outer gutter 20, grid gutter 10 and 2 rows give maxDimension(580) = 580 on a
    // 1080 px screen, then (580 - 10) / 2 = 285 per row.
    int rows = getRowsForDeviceScreenSize();
    float sizeAllocation;
    if (_scrollDirection == PPMDocumentPickerScrollDirections.Horizontal)
      sizeAllocation = (maxDimension(_scrollView.getHeight() - theme.outerGutter()) - theme.gridGutter() * (rows - 1)) / rows;
    else
      sizeAllocation = (_scrollView.getWidth() - theme.gridGutter()) * 0.5f;
    
    _itemWidth = formatView(view, sizeAllocation, 2);
  }

  /**
   * Lays out one document view for a given allocation and returns its extent along the scroll
   * axis. Type 1 picks the hero status colours; any other value picks the grid colours. The
   * description is hidden here and only the vertical hero shows it again.
   */
  private float formatView(View view, float sizeAllocation, int type) {
    PPMTheme theme = PPMTheme.currentTheme();
    float width;
    float height;
    float coverHeight;
    float labelHeight = theme.documentNameLabelHeight();

    View cover = view.findViewWithTag (DocumentPickerSource.TAG_COVER);
    ImageView coverImage = (ImageView) cover.findViewWithTag (DocumentPickerSource.TAG_COVER_IMAGE);
    Label label = (Label) view.findViewWithTag (DocumentPickerSource.TAG_NAME);
    Label editionStatus = (Label) view.findViewWithTag (PPMDocumentPickerTags.EditionStatusLabel);
    ProgressView progress = (ProgressView) view.findViewWithTag (DocumentPickerSource.TAG_PROGRESS);
    ActivityIndicatorView spinner = (ActivityIndicatorView) view.findViewWithTag (DocumentPickerSource.TAG_SPINNER);
    Label description = (Label) view.findViewWithTag (PPMDocumentPickerTags.Description);
    description.setVisibility(INVISIBLE);

    // horizontal / vertical scrolling
    if (_scrollDirection == PPMDocumentPickerScrollDirections.Horizontal){
      height = sizeAllocation;
      coverHeight = sizeAllocation - labelHeight;
      width = coverHeight * 0.75f;
    }else{
      width = sizeAllocation;
      coverHeight = sizeAllocation / 0.75f;
      height = coverHeight + labelHeight;
    }

    // summary label
    label.setFont(theme.fontForKey("Picker.EditionLabel.Font", 14));

    int textColor = theme.colorForKey("Picker.EditionLabel.TextColor");
    // The theme value NO_COLOR is treated as "derive the colour": the text colour is then computed to
    // contrast with the picker background.
    if (textColor == Theme.NO_COLOR)
      textColor = PPMColorUtils.textColorForBackgroundColor(theme.colorForKey("Picker.BackgroundColor"));
    label.setTextColor(textColor);

    // container
    ViewUtils.setViewFrame(view, new Rect(0, 0, width, height));

    // cover
    ViewUtils.setViewFrame(cover, new Rect(0, 0, width, coverHeight));
    ViewUtils.setViewFrame(coverImage, new Rect(0, 0, width, coverHeight));
    ViewUtils.setViewFrame(spinner, new Rect(0, 0, width, coverHeight));

    // summary label
    ViewUtils.setViewFrame(label, new Rect(0, coverHeight, width, labelHeight));

    Document document = _controlsManager.documentForView(view);
    // The status text depends on the document's state and purchase info, and is recomputed on
    // every refresh.
    String statusText = statusForDocument(document);

    editionStatus.setText(statusText);

    // The text is measured in a box as wide as the item and 100 tall, then the frame is widened by
    // 20 scaled pixels and made 1.25 times the text height for padding.
    Size labelSize = PPMStringUtils.stringSizeWithLabel(editionStatus.getText(), editionStatus, new Size(width, 100));

    ViewUtils.setViewFrame(editionStatus, new Rect(-10,-5,labelSize.width + theme.scaleToDisplaySize(20), 1.25f * labelSize.height));

    // A missing status text colour is derived so that it contrasts with the status background
    // colour.
    int statusBackgroundColor;
    if (type == 1)
      statusBackgroundColor = theme.colorForKey("Picker.HeroStatusLabel.BackgroundColor");
    else
      statusBackgroundColor = theme.colorForKey("Picker.EditionStatusLabel.BackgroundColor");

    if (type == 1)
      textColor = theme.colorForKey("Picker.HeroStatusLabel.TextColor");
    else
      textColor = theme.colorForKey("Picker.EditionStatusLabel.TextColor");

    if (textColor == Theme.NO_COLOR)
      textColor = PPMColorUtils.textColorForBackgroundColor(statusBackgroundColor);


    editionStatus.setBackgroundColor(statusBackgroundColor);
    editionStatus.setTextColor(textColor);

    // status label position
    float x = width - editionStatus.getWidth() + theme.toolbarGutter() * 0.25f;
    float y = coverHeight - editionStatus.getHeight() * 1.5f;
    ViewUtils.setViewFrame(editionStatus, new Rect(x, y, editionStatus.getWidth(), editionStatus.getHeight()));

    // progress view

    int highlightColor = PPMColorUtils.highlightColorForColor(statusBackgroundColor);

    // The progress view uses the same corner rule as the status badge so the two line up.
    ViewUtils.setViewFrame(progress, new Rect(width - progress.getWidth() + theme.toolbarGutter() * 0.25f, coverHeight - progress.getHeight() * 1.5f, progress.getWidth(), progress.getHeight()));

    view.measure(view.getWidth(), view.getHeight());
    // Returning the scroll-axis extent is what lets _heroWidth and _itemWidth serve as steps in
    // placeViewInGrid for both directions.
    return _scrollDirection == PPMDocumentPickerScrollDirections.Horizontal ? width : height;
  }

  private void placeHeroView(View view) {
    PPMTheme theme = PPMTheme.currentTheme();

    float width = view.getWidth();
    float height = view.getHeight();
    // Horizontally, the hero starts one outer gutter from the left, or after the promo slot plus a
    // gutter, and is centred vertically. Vertically, it sits one outer gutter from the top at the
    // left edge.
    float top = theme.outerGutter();

    if (_scrollDirection == PPMDocumentPickerScrollDirections.Horizontal) {
      float left = top;
      if (_promoSlot != null)
        left += theme.gridGutter() + _promoSlot.getWidth();
      top = (_scrollView.getHeight() - view.getHeight()) / 2;
      ViewUtils.setViewFrame(view, new Rect(left, top, width, height));
    }
    else {
      ViewUtils.setViewFrame(view, new Rect(0, top, width, height));
    }
  }

  /**
   * Takes a grid index that counts from 0 for the first non-hero document.
   */
  private void placeViewInGrid(View view, int index) {
    PPMTheme theme = PPMTheme.currentTheme();
    float x;
    float y;
    float width = view.getWidth();
    float height = view.getHeight();

    int rows = getRowsForDeviceScreenSize();
    if (_scrollDirection == PPMDocumentPickerScrollDirections.Horizontal) {
      // Horizontal example with 2 rows: index 3 lands in column floor(3 / 2) = 1 and row 3 % 2 =
      // 1. Its x is one item step plus the hero width, a gutter and the outer gutter.
      x = (float) Math.floor ((float) index / rows) * (_itemWidth + theme.gridGutter()) + _heroWidth + theme.gridGutter() + theme.outerGutter  ();
      if (_promoSlot !=null)
        x += theme.gridGutter() + _promoSlot.getWidth();
      float rowHeight = height + theme.gridGutter();
      // Centres the block of rows vertically; the block height is rows times the row height less
      // the trailing gutter.
      y = (_scrollView.getHeight() - rows * rowHeight + theme.gridGutter()) / 2.0f;
      y += (index % rows) * rowHeight;
    }
    else {
      // Vertically, items whose index is not a multiple of rows go in the right half. With one row
      // every index is a multiple, so all items sit at x = 0 and stack downward.
      x = (index % rows) != 0 ? (getWidth () + theme.gridGutter()) * 0.5f : 0.0f;
      y = (float) Math.floor ((float) index / rows) * (_itemWidth + theme.gridGutter()) + _heroWidth + theme.gridGutter() + theme.outerGutter();
    }
    ViewUtils.setViewFrame(view, new Rect(x, y, width, height));
  }

  private void resizeContent() {
    PPMTheme theme = PPMTheme.currentTheme();
    Rect cbounds = new Rect();

    // The content bounds are the union of every scroll subview's frame, including the hero, grid
    // items and promo slot.
    int subcount = _scrollView.numberOfSubviews();
    for (int i = 0; i < subcount; i++) {
      View subview = _scrollView.subviewAtIndex(i);
      cbounds = PPMViewUtils.rectUnion(cbounds, new Rect(subview.getX (), subview.getY(), subview.getWidth(), subview.getHeight()));
    }

    // Content extends one outer gutter past the furthest item along the scroll axis and is never
    // smaller than the viewport; the other axis matches the viewport.
    if (_scrollDirection == PPMDocumentPickerScrollDirections.Horizontal) {
      _scrollView.setContentSize(new Size(Math.max(cbounds.size.width + theme.outerGutter(), _scrollView.getWidth()), _scrollView.getHeight()));
    }
    else {
      _scrollView.setContentSize(new Size(_scrollView.getWidth(), Math.max(cbounds.size.height + theme.outerGutter(), _scrollView.getHeight())));
    }

    // Rendering again lets the source re-check each view's visibility against the new content
    // size.
    _controlsManager.renderDocuments();
  }

  /**
   * A view is visible only if its frame, converted into this picker's coordinates, meets the
   * visible area grown around the screen.
   */
  private boolean shouldShowView(View view){
    Rect vs = new Rect(0, 0, getWidth() , getHeight());
    vs = PPMViewUtils.rectInset(vs, vs.size.width * -2, vs.size.height * -2); // Loading view 2 screens in advance
    Rect csfrm = PPMViewUtils.convertRect(this, new Rect(view.getLeft(), view.getTop(), view.getWidth(), view.getHeight()), _scrollView);
    return PPMViewUtils.rectIntersectsRect(vs, csfrm);
  }

  @Override
  public void documentPickerSourceDidAddControlsForDocument(DocumentPickerSource sender, Document document, View view){
    if(_noDocsView != null) {
      ViewGroup container = (ViewGroup)_noDocsView.getParent();
      container.removeView(_noDocsView);
      setNoDocsView(null);
    }
    PPMTheme theme = PPMTheme.currentTheme();
    // The matching removeObserver call is in documentPickerSourceDidRemoveDocument; the pairing
    // keeps state callbacks from reaching views that have gone.
    document.addObserver(this, "state", ObserverList.OPTION_NEW, null);

    _scrollView.addView(view);

    ViewGroup cover = (ViewGroup)view.findViewWithTag(DocumentPickerSource.TAG_COVER);
    cover.setBackgroundColor(Color.TRANSPARENT);
    cover.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        coverTapped(view);
      }
    });

    ImageView coverImage = (ImageView) view.findViewWithTag (DocumentPickerSource.TAG_COVER_IMAGE);
    coverImage.setBackgroundColor(Color.TRANSPARENT);

    Label label = (Label) view.findViewWithTag (DocumentPickerSource.TAG_NAME);
    label.setGravity (Gravity.LEFT);
    label.setShadowLayer (0, 0, 0, Color.TRANSPARENT);

    Font editionStatusLabelFont = theme.fontForKey("Picker.EditionStatusLabel.Font");

    Label editionStatus = new Label(getContext());
    editionStatus.setFont(editionStatusLabelFont);
    editionStatus.setGravity (Gravity.CENTER);
    editionStatus.setTag(PPMDocumentPickerTags.EditionStatusLabel);
    // The badge starts at 100x100 and is resized to its text in formatView.
    ViewUtils.addSubview(cover, editionStatus, new Rect(0,0,  100, 100));


    View viewToRemove = view.findViewWithTag(DocumentPickerSource.TAG_PROGRESS);
    PPMViewUtils.removeFromSuperView(viewToRemove);


    // Index 3 is the "Downloading" caption; the themed progress view is sized to fit it, then
    // grown by 10 px horizontally and 5 px vertically on each side.
    String text = (String)_labelTitles.get(3);
    Size size = StringUtils.stringSizeWithFont(text, editionStatusLabelFont, new Size(view.getWidth(), view.getHeight()));

    Rect r = new Rect(0, 0, size.width, size.height);

    PPMProgressView progress = new PPMProgressView(getContext(), r);
    r = PPMViewUtils.rectInset(r, -10, -5);

    PPMViewUtils.setViewFrame(progress, r);
    // The caption label is only added when the localized text is not empty.
    if (text != null && ! text.equals("")) {
      r.origin = new Point(0, 0);
      Label lbl = new Label(getContext());
      lbl.setFont(editionStatusLabelFont);
      lbl.setBackgroundColor(Color.TRANSPARENT);
      lbl.setGravity(Gravity.CENTER);
      lbl.setText(text);
      ViewUtils.addSubview(progress, lbl, r, 18);
    }
    ViewUtils.addSubview(cover, progress, r);

    // Starts hidden; nothing in this class makes it visible again.
    progress.setVisibility(GONE);

    Label description = theme.labelWithName("Picker.Description", 12, theme.colorForKey("Picker.BackgroundColor"));
    description.setMaxLines(0);
    description.setGravity (Gravity.LEFT);
    description.setBackgroundColor(Color.TRANSPARENT);
    description.setTag ( PPMDocumentPickerTags.Description);
    ((ViewGroup)view).addView(description);
    description.setText(document.description());
    description.setVisibility(GONE);

    Button viewToRemoveButton = (Button) view.findViewWithTag(DocumentPickerSource.TAG_BUTTON);
    if(viewToRemoveButton != null) {
      ViewGroup parentToRemoveView = (ViewGroup) viewToRemoveButton.getParent();
      parentToRemoveView.removeView(viewToRemoveButton);
    }
    if (_delegate != null)
      _delegate.documentPickerDidAddControlsForDocument(this, document, view);
  }

  @Override
  public void documentPickerSourceDidRefreshDocument(DocumentPickerSource sender, Document document, View view){
    int idx = _controlsManager.documents().indexOf(document);

    if (idx == 0) {
      formatHeroView(view);
      placeHeroView(view);
    }
    else {
      formatView(view);
      placeViewInGrid(view, idx - 1);
    }

    view.setVisibility( shouldShowView(view) ? VISIBLE : GONE);


    if (idx == _controlsManager.documents().size() - 1)
      resizeContent();

    // Rebinds the selected cover to the fresh view of the selected document; resetScrollPosition
    // needs that cover's width.
    if (document == _selectedDocument) {
      ImageView coverImage = (ImageView) view.findViewWithTag(DocumentPickerSource.TAG_COVER_IMAGE);
      setSelectedCover(coverImage);

      coverImage.setImageBitmap(_selectedDocument.coverImage());
    }

    if (_delegate != null)
      _delegate.documentPickerDidRefreshDocument(this, document, view);
    // Runs after the delegate callback, so any changes the delegate makes to the view come before
    // the scroll offset is restored.
    if (idx == _controlsManager.documents().size() - 1)
      resetScrollPosition();
  }

  private void resetScrollPosition() {
    // Without a selected cover the current offset is kept and only recorded.
    Point offset = _scrollView.contentOffset();

    if (_selectedCover != null) {
      PPMTheme theme = PPMTheme.currentTheme();
      
      Rect bounds = new Rect(0, 0, _scrollView.getWidth(), _scrollView.getHeight());
      bounds.origin.x = (float)_scrollView.contentOffset().x;
      bounds.origin.y = (float)_scrollView.contentOffset().y;

      // With a selected cover, the vertical offset resets to 0. The saved x is used if it is not
      // left of the current offset; otherwise the view scrolls back by the outer gutter plus half
      // the cover width. Either way x is capped at content width minus viewport width.
      offset.y = 0;
      if (_storedLocation.x >= _scrollView.contentOffset().x)
        offset.x = _storedLocation.x;
      else
        offset.x -= theme.outerGutter() + 0.5f * _selectedCover.getWidth ();

      offset.x = (float)Math.min(offset.x, _scrollView.contentSize().width - _scrollView.getWidth());
    }
    _scrollView.setContentOffset(offset);
    // The applied offset is saved so the next restore starts from it.
    _storedLocation = new Point(_scrollView.contentOffset().x, _scrollView.contentOffset().y);
  }

  @Override
  public void documentPickerSourceWillRenderDocument(DocumentPickerSource sender, Document document, View view) {
    // Called while the source renders, including on every scroll, so views far outside the
    // viewport stay GONE.
    view.setVisibility(shouldShowView(view) ? view.VISIBLE : view.GONE);
    if (_delegate != null)
      _delegate.documentPickerWillRenderDocument(this, document, view, 0);
  }

  @Override
  public void documentPickerSourceDidRemoveDocument(DocumentPickerSource sender, Document document, View view) {
    boolean shouldRemove = true;
    document.removeObserver(this, "state");
    View cover = view.findViewWithTag(DocumentPickerSource.TAG_COVER);
    cover.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
      }
    });

    if (_delegate != null)
      shouldRemove = _delegate.documentPickerDidRemoveDocument(this, document, view);

    if (shouldRemove)
      _scrollView.removeViewInLayout(view);

  }

  /**
   * Any document's state change rebuilds the whole picker, because badges, captions and positions
   * can all change. Other key paths are only logged.
   */
  public void observeValueForKeyPath(String keyPath, Object object, Dictionary change, Object context) {
    if (keyPath.equals("state")) {
      if (PPMConfig.showDebugLog())
        Helper.Log("PPMDP: observeValueForKeyPath: document state changed");
      refresh();
    } else if (PPMConfig.showDebugLog()) {
      Helper.Log("PPMDP: observeValueForKeyPath: unused keyPath: %s, object: %s", keyPath, object == null ? "null" : object.toString());
    }
  }

  /**
   * Normally the caption is _labelTitles[state]. For state 0 with authorisation required it is
   * "Download" if purchased, "Preview" if a preview exists, or else the store price. If no price
   * string comes back, the index switches to 7 and the "Buy" caption is used.
   */
  private String statusForDocument(Document document) {
    String statusText = null;
    int type = document.state();

    if (document.state() == 0 && document.requiresAuthorisation()) {
      if (document.isPurchased())
        statusText = PPMStringUtils.getLocalizedString("pugpig_label_docpicker_isauthorised", "Download");
      else if (PPPDocumentUtils.hasPreview(document))
        statusText = PPMStringUtils.getLocalizedString("pugpig_label_docpicker_preview", "Preview");
      else {
        type = 7; // REQUIRES_AUTHORISATION
        statusText = PPPurchasesManager.sharedInstance().priceStringForDocument(document);
      }
    }

    if (statusText == null || statusText.trim().equals(""))
      statusText = (String)_labelTitles.get(type);

    return statusText;
  }

  @Override
  public void scrollViewDidScroll(ScrollView scrollView) {
    _controlsManager.renderDocuments();
  }

  @Override
  public void scrollViewWillBeginDecelerating(ScrollView scrollView) {
  }

  @Override
  public void scrollViewWillBeginDragging(ScrollView scrollView) {
  }

  @Override
  public void scrollViewDidEndDragging(ScrollView scrollView, boolean decelerate) {
  }

  @Override
  public void scrollViewDidEndDecelerating(ScrollView scrollView) {
  }

  private void coverTapped(Object sender) {
    // The sender is the cover view the listener was set on; its cover image becomes the selected
    // cover.
    Document doc = _controlsManager.documentForView((View)sender);
    setSelectedDocument(doc);
    setSelectedCover((ImageView) ((View)sender).findViewWithTag(DocumentPickerSource.TAG_COVER_IMAGE));
    // Listeners registered through addActionForControlEvents for event 2 receive the picker as
    // sender.
    sendActionsForControlEvents(2);
  }

  private void refreshNoDocuments() {
    PPMTheme theme = PPMTheme.currentTheme();

    // Any old placeholder is removed before a new one is built, so repeated calls never stack
    // placeholders.
    if (_noDocsView != null) {
      ViewGroup container = (ViewGroup)_noDocsView.getParent();
      container.removeView(_noDocsView);
      setNoDocsView(null);
    }

    // waiting animation
    if (documents() == null) {
      ActivityIndicatorView spinner = new ActivityIndicatorView(getContext());
      Rect rect = new Rect();
      rect.size = new Size(40, 40);
      rect.origin.x = (getWidth() - rect.size.width) / 2;
      rect.origin.y = (getHeight() - rect.size.height) / 2;
      ViewUtils.addSubview(this, spinner, rect, 45);
      setNoDocsView(spinner);
    }

    // error message
    if (documents() != null && _blankErrorMessage != null && _blankErrorMessage.length() > 0) {
      Rect frame = new Rect(0, 0, getWidth(), getHeight());
      
      float left = 0;
      if (_promoSlot != null)
        left += theme.gridGutter() + _promoSlot.getWidth();
      frame.size.width -= left;

      float height = frame.size.height;
      float width = frame.size.width * 0.8f;

      // A black background at alpha 63 of 255, about a quarter opacity.
      int backgroundColor = Color.argb(63, 0, 0, 0);
      Font font  = theme.fontForKey("Picker.NoDocumentsMessage.Font", isPhone ? 14 : 22);

      String errorMessage = _blankErrorMessage;
      float padding = Math.max(height * 0.032f, 14);
      Size size = new Size(width, height);
      size = StringUtils.stringSizeWithFont(errorMessage, font, size);

      Rect bgFrame = new Rect();
      bgFrame.size.width = size.width + padding * 2;
      bgFrame.size.height = size.height + padding * 2;
      bgFrame.origin.x = ((frame.size.width - bgFrame.size.width) / 2) + left;
      bgFrame.origin.y = (frame.size.height - bgFrame.size.height) / 2;

      RelativeLayout bg = new RelativeLayout(getContext());
      ViewUtils.setViewFrame(bg, bgFrame);
      ViewUtils.addSubview(this, bg, bgFrame, 45);
      bg.setBackgroundColor(backgroundColor);
      bg.setGravity(Gravity.CENTER);
      ViewUtils.setCornerRadius(bg, padding / 2);

      Label label = new Label(getContext());
      ViewUtils.setViewFrame(label, new Rect(padding, padding, size.width, size.height));
      bg.addView(label);
      label.setText(errorMessage);
      label.setBackgroundColor(Color.TRANSPARENT);
      label.setTextColor(Color.WHITE);
      label.setGravity(Gravity.CENTER);
      label.setEllipsize(TextUtils.TruncateAt.END);
      label.setMaxLines(0);
      label.setFont(font);

      // Stored as the placeholder so the first added document view, or the next relayout, removes
      // it.
      setNoDocsView(bg);
    }

    // adjusts content
    resizeContent();
  }

  private int getRowsForDeviceScreenSize() {
    // Computed once from the screen-size class and cached. Small and normal screens get 1 row;
    // large, extra-large and undefined sizes get 2.
    if (_rowsForDeviceScreenSize > 0)
      return _rowsForDeviceScreenSize;
    else {
      int size = getResources().getConfiguration().screenLayout &
              Configuration.SCREENLAYOUT_SIZE_MASK;

      switch (size) {
        case Configuration.SCREENLAYOUT_SIZE_SMALL:
        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
          _rowsForDeviceScreenSize = 1;
          break;
        default:
          _rowsForDeviceScreenSize = 2;
          break;
      }
      return _rowsForDeviceScreenSize;
    }
  }

  // Control
  @Override
  public void addActionForControlEvents(Object target, String selector, int controlEvents) {
    // Control actions are delegated to the EventManager created with this picker.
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

  /**
   * Unlike sendActionsForControlEvents, this lets the caller choose the sender passed to
   * listeners.
   */
  public void sendActionsForControlEvent(int event, Object sender) {
    em.sendActionsForControlEvents(event, sender);
  }
}
