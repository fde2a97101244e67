/*
 * Shows one document's name, date or subtitle, page title, summary and download size above a row
 * of action buttons, and keeps them in step with the document. Setting a document registers this
 * view as an observer of its state, downloadProgress and dataSource keys. observeValueForKeyPath
 * then either moves the progress bar directly or schedules updateDescriptions after a short delay.
 * updateDescriptions re-reads the data source, fills the text labels and calls refreshItems, which
 * computes every subview frame by hand from the theme and view size and ends with refreshButtons
 * and refreshToolbarIcons. Button clicks go to the document, the analytics manager and the
 * purchases manager, and an auth-change notification recomputes whether the subscribe button may
 * show.
 */
package com.altero.pugpig.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.datasource.DocumentExtendedDataSource;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.net.PPAnalyticsManager;
import com.altero.pugpig.net.PPPDocumentUtils;
import com.altero.pugpig.net.auth.PPPurchasesManager;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Helper;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.pugpig.util.ObserverList;
import com.altero.pugpig.util.PPMColorUtils;
import com.altero.pugpig.util.PPMStringUtils;
import com.altero.pugpig.util.PPPDispatchUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Children are not placed by RelativeLayout rules: refreshItems sets each child's frame explicitly
 * through ViewUtils.setViewFrame. The Control methods all forward to the em event manager.
 */
public class PPMDocumentActionsView extends RelativeLayout implements Control {

	/**
	 * Null until setCurrentDocument is first called; refreshButtons, updateDescriptions and the
	 * two primary and preview click handlers check for that.
	 */
	Document _currentDocument;
	/**
	 * Set from the document only when its state is 1 or 5 and cleared when it is 0 or 6; see
	 * refreshDocumentDataSource.
	 */
	DocumentExtendedDataSource _dataSource;

	Button _primaryActionButton;
	Button _subscribeButton;
	Button _previewButton;
	Button _archiveButton;

    PPMProgressView _downloadProgress;

	Label _issueLabel;
	Label _dateLabel;
	Label _titleLabel;
	Label _summaryLabel;
	Label _downloadSizeLabel;

    float _top;
    /**
     * refreshItems uses this as a fraction of the view height to find the bottom fold: bottomFold
     * = height * _bottom + scaleToDisplayDensity(24).
     */
    float _bottom;

    /**
     * onLayout redoes subview layout only when the current size differs from this one.
     */
    Size lastLayoutSize;

	ImageView _logo;

	/**
	 * Toolbar icon views added as children of this view; setLeftItems casts each item's drawable
	 * to PPPStateDrawable to recolour it, so every item needs one.
	 */
	private ArrayList _leftItems;
	private ArrayList _rightItems;

	/**
	 * Page whose title and summary are shown; kept at 0 or above, and reset to 0 whenever there is
	 * no data source.
	 */
	int _currentPageNumber;
	/**
	 * Taken from canBuySubscription in setupButtons and again on each auth-change notification;
	 * gates the subscribe button.
	 */
	boolean _shouldShowSubscription;

	/**
	 * Primary button titles indexed by document state; index 7 is used for documents that require
	 * authorisation and are not purchased.
	 */
	ArrayList _buttonTitles;

    /**
     * Cached PPPDocumentUtils.hasPreview result for the current document; null means not yet
     * computed, and setCurrentDocument resets it to null when the document changes.
     */
    private Boolean _currentDocumentHasPreview = null;

    public PPMDocumentActionsView(Context context)
    {
        super(context);
        initControl();
    }

    public PPMDocumentActionsView(Context context, AttributeSet attrs)
    {
        super (context, attrs);
        initControl();
    }

    public PPMDocumentActionsView(Context context, AttributeSet attrs,int defStyle)
    {
        super(context, attrs, defStyle);
        initControl();
    }

    public Document currentDocument() {
        return _currentDocument;
    }

    public void setCurrentDocument(Document currentDocument) {
        // Only acts when a different document is passed, so setting the same document again adds
        // no duplicate observers.
        if (currentDocument != _currentDocument) {
            _currentDocumentHasPreview = null;
            // Observers come off the old document before the field changes, so its later
            // notifications no longer reach this view.
            if (_currentDocument != null) {
                _currentDocument.removeObserver(this, "state");
                _currentDocument.removeObserver(this, "downloadProgress");
                _currentDocument.removeObserver(this, "dataSource");
            }
            _currentDocument = currentDocument;
            // The new document is dereferenced straight away, so it must not be null.
            _currentDocument.addObserver(this, "state", ObserverList.OPTION_NEW, null);
            _currentDocument.addObserver(this, "downloadProgress", ObserverList.OPTION_NEW, null);
            _currentDocument.addObserver(this, "dataSource", ObserverList.OPTION_NEW, null);
            refreshDocumentDataSource();
            refreshButton(this.primaryActionButton(), _currentDocument);
            _issueLabel.setText(currentDocument.name());
            // A subtitle category, when present, replaces the formatted issue date; otherwise the
            // date shows as day number, full month name and four-digit year.
            String subtitle = _currentDocument.categoryWithScheme("http://schema.pugpig.com/subtitle");
            if (subtitle != null) {
                _dateLabel.setText(subtitle);
            } else {
                SimpleDateFormat dateFormatter = new SimpleDateFormat("d MMMM yyyy");
                _dateLabel.setText(dateFormatter.format(currentDocument.issueDate()));
            }
            String size = _currentDocument.categoryWithScheme("http://schema.pugpig.com/download_size");
            _downloadSizeLabel.setText(size);
            // Page title and summary are filled later by the delayed updateDescriptions, not here.
            updateDescriptionsAsync();
        }
    }

    void refreshDocumentDataSource() {
        // Set the datasource for the current page if available else it's blank
        if (_currentDocument != null) {
            // States 1 and 5 count as downloaded and expose the document's data source, states 0
            // and 6 clear it, and any other state leaves the previous data source in place.
            boolean isDownloaded = _currentDocument.state() == 5 ||
                    _currentDocument.state() == 1;
            if (isDownloaded) {
                setDataSource((DocumentExtendedDataSource) _currentDocument.dataSource());
            } else if (_currentDocument.state() == 0 ||
                    _currentDocument.state() == 6) {
                setDataSource(null);
            }
        }
    }

    public void setCurrentPageNumber(int currentPageNumber) {
        // Negative pages are clamped to 0 after the comparison, so passing -1 while on page 0
        // stores 0 again and still schedules an update.
        if (currentPageNumber != _currentPageNumber) {
            _currentPageNumber = currentPageNumber;
            if (_currentPageNumber < 0) _currentPageNumber = 0;
            updateDescriptionsAsync();
        }
    }

    public void setTop(float top) {
        _top = top;
    }

    public void setBottom(float bottom) {
        _bottom = bottom;
    }

    /**
     * Takes effect on the next refreshItems pass; nothing is laid out again here.
     */
    public void setReservedThumbnailAreaWithTop(float top, float bottom) {
        setTop(top);
        setBottom(bottom);
    }

    public void setButtonTitles(ArrayList buttonTitles) {
        _buttonTitles = buttonTitles;
    }

    public void setPrimaryActionButton(Button primaryActionButton) {
        _primaryActionButton = primaryActionButton;
    }

    public void setSubscribeButton(Button subscribeButton) {
        _subscribeButton = subscribeButton;
    }

    public void setPreviewButton(Button previewButton) {
        _previewButton = previewButton;
    }

    public void setArchiveButton(Button archiveButton) {
        _archiveButton = archiveButton;
    }

    public void setDownloadProgress(PPMProgressView downloadProgress) {
        _downloadProgress = downloadProgress;
    }

    public void setIssueLabel(Label issueLabel) {
        _issueLabel = issueLabel;
    }

    public void setDateLabel(Label dateLabel) {
        _dateLabel = dateLabel;
    }

    public void setTitleLabel(Label titleLabel) {
        _titleLabel = titleLabel;
    }

    public void setSummaryLabel(Label summaryLabel) {
        _summaryLabel = summaryLabel;
    }

    public void setLogo(ImageView logo) {
        _logo = logo;
    }

    public void setupPrimaryActionButtonTitles() {

        // The order matters because buttonTitleForState indexes this list by document state: entry
        // 3 is the title for state 3, entry 0 for state 0, and so on, while entry 7 serves
        // unpurchased documents that need authorisation. Entries 5 and 7 share one localisation
        // key.
        ArrayList buttonTitles = new ArrayList<String>(Arrays.asList(
                PPMStringUtils.getLocalizedString("pugpig_button_docview_new", "Download"),
                PPMStringUtils.getLocalizedString("pugpig_button_docview_updated", "Update"),
                PPMStringUtils.getLocalizedString("pugpig_button_docview_authorising", "Authorising"),
                PPMStringUtils.getLocalizedString("pugpig_button_docview_downloading", "Downloading"),
                PPMStringUtils.getLocalizedString("pugpig_button_docview_processing", "Processing"),
                PPMStringUtils.getLocalizedString("pugpig_button_docview_requiresauthorisation", "Buy"),
                PPMStringUtils.getLocalizedString("pugpig_button_docview_clearing", "Resetting"),
                PPMStringUtils.getLocalizedString("pugpig_button_docview_requiresauthorisation", "Buy")
        ));
        setButtonTitles(buttonTitles);
    }

    void initControl()
    {
        // The document background colour is passed on so each label is created for that
        // background.
        initControl(PPMTheme.currentTheme().colorForKey("Document.BackgroundColor"));
    }

    void initControl(int bgColor)
    {
        if (isInEditMode()) {
            Application.initialiseInEditModeForView(this);
        }

        PPMTheme theme = PPMTheme.currentTheme();

        // Phones get the smaller font size of each pair, e.g. 14 for the issue label against 18
        // otherwise.
        setIssueLabel(theme.labelWithName("Document.TitleLabel",theme.isPhone ? 14 : 18, bgColor));
        setDateLabel(theme.labelWithName("Document.DateLabel", theme.isPhone ? 11 : 14, bgColor));

        setTitleLabel(theme.labelWithName("Document.PageTitleLabel",theme.isPhone ? 11 : 14,bgColor));

        setSummaryLabel(theme.labelWithName("Document.DescriptionLabel",theme.isPhone ? 12 : 14,bgColor));

        setDownloadSizeLabel(theme.labelWithName("Document.DownloadSizeLabel", theme.isPhone ? 11 : 13, bgColor));
        // Labels are created before setupButtons and before any refreshItems pass, which measure
        // and position them.
        _titleLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        _summaryLabel.setMaxLines(4);
        _summaryLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        _downloadSizeLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        setLogo(new ImageView(getContext()));
        logo().setImageResource(R.drawable.logo);

        addView(_logo);
        addView(_issueLabel);
        addView(_dateLabel);
        addView(_titleLabel);
        addView(_summaryLabel);
        addView(_downloadSizeLabel);

        // Besides creating the buttons, this registers for auth-change notifications and sets the
        // title list that the progress view's initial text reads.
        setupButtons();

        // Before the first layout a view's width and height are 0, so the first onLayout with a
        // real size differs from this and triggers layoutSubviews.
        lastLayoutSize = new Size(getWidth(), getHeight());
    }


    // MARK: - Content setters

    public void updateDescriptionsAsync() {
        // Schedules updateDescriptions by its method name with a 0.1 delay through the dispatch
        // helper, so that name must stay in step with the method.
        PPPDispatchUtils.performNewSelectorAfterDelay(this, "updateDescriptions", null, 0.1f);
    }

    void updateDescriptions()
    {
        // The data source is re-read first so a state change observed since the last run is
        // reflected in the labels.
        refreshDocumentDataSource();
        if (dataSource() != null) {
            // Out-of-range pages leave the title and summary with their previous text.
            if (_currentPageNumber >= 0 && _currentPageNumber < dataSource().numberOfPages()) {
                _titleLabel.setText(dataSource().titleForPageNumber(_currentPageNumber));
                _summaryLabel.setText(dataSource().summaryForPageNumber(_currentPageNumber));
            }
            // With page data shown, the download size is hidden; without a data source, the
            // document's description stands in for the summary and the size becomes visible.
            _downloadSizeLabel.setVisibility(GONE);
        } else {
            _currentPageNumber = 0;
            _titleLabel.setText("");
            _summaryLabel.setText(_currentDocument == null ? "" : _currentDocument.description());
            _downloadSizeLabel.setVisibility(VISIBLE);
        }
        refreshItems();
    }

    @Override
    protected void onLayout(boolean changed,
                            int left,
                            int top,
                            int right,
                            int bottom) {

        super.onLayout(changed, left, top, right, bottom);

        Size newSize = new Size(getWidth(), getHeight());
        // Subviews are laid out only on a size change; passes with the same size keep the existing
        // frames.
        if (!lastLayoutSize.equals(newSize)) {
            layoutSubviews();
            lastLayoutSize = newSize;
        }
    }

    public void layoutSubviews()
    {
        // Lays out once after the delayed description update has refreshed the texts, and once
        // immediately with the current texts.
        updateDescriptionsAsync();
        refreshItems();
    }

    public void observeValueForKeyPath(String keyPath, Object object, Dictionary change, Object context)
    {
        {
            // Called for the three keys registered in setCurrentDocument. Progress changes update
            // the bar straight from the document, while state and data source changes go through
            // the delayed description update, which also redoes layout and buttons.
            if (keyPath.equals("state")) {
                updateDescriptionsAsync();
            } else if (keyPath.equals("downloadProgress")) {
                downloadProgress().setProgress(_currentDocument.downloadProgress());
            } else if (keyPath.equals("dataSource")) {
                updateDescriptionsAsync();
            } else {
                if (PPMConfig.showDebugLog()) {
                    Helper.Log("PPMDAV: observeValueForKeyPath: unused keyPath: %s", keyPath);
                }
            }
        }
    }

    /**
     * Places every subview by hand. On phones the issue and date labels are stacked so the date
     * ends one spacing above a top fold 164 density-scaled units down. On tablets they sit under
     * the logo unless that would cross the fold. The page title and summary go below bottomFold,
     * and the download size label sits just above the buttons, which are placed last with the
     * toolbar icons.
     */
    void refreshItems()
    {
        PPMTheme theme = PPMTheme.currentTheme();
        boolean phone = PPMTheme.currentTheme().isPhone;

        boolean isLandscape = getWidth() > getHeight();

        float topFold = theme.scaleToDisplayDensity(164);
        // E.g. height 1000, _bottom 0.5 and scaleToDisplayDensity(24) returning 48 give bottomFold
        // = 500 + 48 = 548.
        float bottomFold = getHeight() * _bottom + theme.scaleToDisplayDensity(24);

        float columnWidth = getWidth() - (2 * theme.outerGutter());
        // One line's height is measured with the sample "Tj", which has a tall and a descending
        // glyph, plus 10%. Each label below is measured against that height, so each is sized for
        // a single line.
        float fontHeight = PPMStringUtils.stringSizeWithLabel("Tj", _issueLabel, new Size(columnWidth,1000)).height * 1.1f;

        Size issueSize = PPMStringUtils.stringSizeWithLabel(_issueLabel.getText(), _issueLabel, new Size(columnWidth, fontHeight));
        Size dateSize = PPMStringUtils.stringSizeWithLabel(_dateLabel.getText(), _dateLabel, new Size(columnWidth, fontHeight));
        Size pageTitleSize = PPMStringUtils.stringSizeWithLabel(_titleLabel.getText(), _titleLabel, new Size(columnWidth,fontHeight));
        Size downloadSizeSize = PPMStringUtils.stringSizeWithLabel(_downloadSizeLabel.getText(), _downloadSizeLabel, new Size(columnWidth, fontHeight));
        float spacing = theme.actionsViewSpacing();

        float area = getHeight() - theme.upperGutter();

        float logoHeight = _logo.getDrawable().getIntrinsicHeight();
        Rect newLogoFrame = new Rect(0, 0, _logo.getDrawable().getIntrinsicWidth(), logoHeight);

        // A logo taller than the area below the upper gutter is scaled down keeping its aspect
        // ratio, e.g. 400 by 200 in an area of 100 becomes 200 by 100.
        if (logoHeight > area) {
            newLogoFrame.size.width = newLogoFrame.size.width * area / logoHeight;
            newLogoFrame.size.height = area;
        }

        if (phone) {
            float titleArea = isLandscape ? 32 : 44;
            // On phones the logo is centred horizontally and y = (titleArea - area) / 2 + 20, e.g.
            // area 600 in portrait gives (44 - 600) / 2 + 20 = -258.
            newLogoFrame.origin.y = (titleArea - area) / 2.0f + 20;
            newLogoFrame.origin.x = (getWidth() - newLogoFrame.size.width) * 0.5f;
        } else {
            newLogoFrame.origin.x = theme.outerGutter();
            newLogoFrame.origin.y = theme.upperGutter() + theme.scaleToDisplayDensity(24);
        }
        ViewUtils.setViewFrame(logo(), newLogoFrame);

        float x = theme.outerGutter();
        float y = newLogoFrame.origin.y + newLogoFrame.size.height + spacing;

        if (phone) {
            // Phones ignore the logo position and end the date label one spacing above topFold.
            y = topFold - dateSize.height - issueSize.height - spacing;
        } else {
            // On tablets, labels that would reach past topFold under the logo move to three
            // spacings below bottomFold instead.
            if (y + dateSize.height + issueSize.height > topFold) {
                y = bottomFold + 3 * spacing;
            }
        }

        ViewUtils.setViewFrame(_issueLabel, new Rect(x, y, issueSize.width, issueSize.height));

        // The next y is read back from the frame just applied to the label rather than from
        // issueSize.
        y = _issueLabel.getTop() + _issueLabel.getHeight();
        ViewUtils.setViewFrame(_dateLabel, new Rect(x, y, dateSize.width, dateSize.height));

        y = _dateLabel.getTop() + _dateLabel.getHeight();
        float width = pageTitleSize.width;
        x = (getWidth() * 0.5f) - (0.5f * width);

        // If the date label ends above bottomFold, y jumps below the fold by two spacings in
        // landscape or four in portrait, before documentButtonsSpace is subtracted.
        if (y < bottomFold) {
            y = bottomFold + ((getWidth() > getHeight()) ? 2 : 4) * spacing;
        }

        y -= theme.documentButtonsSpace();

        // An empty page title gets no new frame and adds no height, so the summary moves up into
        // its place.
        if (_titleLabel.getText() != null && !_titleLabel.getText().equals("")) {
            ViewUtils.setViewFrame(_titleLabel, new Rect(x,y,width, pageTitleSize.height));
            y += _titleLabel.getHeight();
        }

        // Summary line limits: tablet landscape 2 with a measured download size or 3 without,
        // tablet portrait 6, phone landscape 1, phone portrait 3 or 4 by the same download-size
        // rule.
        int lines = 1;
        if (theme.isTablet()) {
            if (getWidth() > getHeight()) {
                lines = downloadSizeSize.height > 0 ? 2 : 3;
            } else {
                lines = 6;
            }
        } else {
            if (getWidth() > getHeight()) {
                lines = 1;
            } else {
                lines = downloadSizeSize.height > 0 ? 3 : 4;
            }
        }

        _summaryLabel.setMaxLines(lines);
        // The summary is 70% of the view width, measured with unlimited height and centred, e.g.
        // 700 wide at x = 150 in a 1000-wide view.
        width = getWidth() * 0.7f;
        Size size = PPMStringUtils.stringSizeWithLabel(_summaryLabel.getText(), _summaryLabel, new Size(width, Integer.MAX_VALUE));
        y += theme.scaleToDisplaySize(getWidth() > getHeight() ? 5 : 10);
        x = (getWidth() * 0.5f) - (0.5f * width);
        ViewUtils.setViewFrame(_summaryLabel,  new Rect(x, y, width, size.height));


        // The download size label's top is height - buttonHeight - documentButtonsSpace - 1.5 *
        // its height, so it ends half its height above the button row's top.
        y = getHeight() -
                theme.buttonHeight() -
                theme.documentButtonsSpace() -
                (downloadSizeSize.height) * 1.5f;
        width = downloadSizeSize.width;
        x = (getWidth() * 0.5f) - (0.5f * width);
        ViewUtils.setViewFrame(_downloadSizeLabel, new Rect(x, y, width, downloadSizeSize.height));

        refreshButtons();
        refreshToolbarIcons();

    }

    private boolean currentDocumentHasPreview() {
        // hasPreview is computed once per document and reused until setCurrentDocument clears the
        // cache.
        if (_currentDocumentHasPreview == null) {
            _currentDocumentHasPreview = PPPDocumentUtils.hasPreview(_currentDocument);
        }
        return _currentDocumentHasPreview;
    }

    private void refreshButtons()
    {
        // With no document, every button and the progress bar stay hidden; only the labels'
        // visibility is set.
        boolean hiddenPreviewButton = true;
        boolean hiddenPrimaryButton = true;
        boolean hiddenProgressBar = true;
        boolean hiddenArchive = true;
        boolean hiddenSubscribe = true;

        if (_currentDocument != null) {
            boolean isDownloaded = _currentDocument.state() == 5 || _currentDocument.state() == 1;
            refreshButton(this.primaryActionButton(), _currentDocument);


            // Preview shows only for a document that has a preview, is in none of the states 1, 3,
            // 4 and 5, and is not purchased.
            hiddenPreviewButton = !currentDocumentHasPreview() || isDownloaded || _currentDocument.state() == 3
                    || _currentDocument.state() == 4 || _currentDocument.isPurchased();
            // The primary button shows for an unpurchased document with a preview; otherwise it is
            // hidden only in state 5.
            hiddenPrimaryButton = currentDocumentHasPreview() && !_currentDocument.isPurchased() ? false : _currentDocument.state() == 5 ? true : false;
            // The progress bar shows only in state 3, and refreshButtons draws it in the primary
            // button's frame.
            hiddenProgressBar = _currentDocument.state() == 3 ? false : true;
            hiddenArchive = !isDownloaded;
            // Subscribe shows only when subscriptions are allowed, the state is not 3, and the
            // document is either not downloaded or an unpurchased document with a preview.
            hiddenSubscribe = !((currentDocumentHasPreview() && !_currentDocument.isPurchased()) || !isDownloaded) || _currentDocument.state() == 3 || !_shouldShowSubscription;
        }

        _issueLabel.setVisibility(VISIBLE);
        // On phones in landscape, the date, summary and download size labels are hidden together.
        // The other two copy the date label's visibility, and the download size label stays hidden
        // while a data source is available.
        _dateLabel.setVisibility((!PPMTheme.currentTheme().isTablet() && getWidth() >= getHeight()) ? GONE : VISIBLE);
        _summaryLabel.setVisibility(_dateLabel.getVisibility());
        _downloadSizeLabel.setVisibility(dataSource() != null ? GONE : _dateLabel.getVisibility());

        _previewButton.setVisibility(hiddenPreviewButton ? GONE : VISIBLE);
        primaryActionButton().setVisibility(hiddenPrimaryButton ? GONE : VISIBLE);
        downloadProgress().setVisibility(hiddenProgressBar ? GONE : VISIBLE);
        _archiveButton.setVisibility(hiddenArchive ? GONE : VISIBLE);
        _subscribeButton.setVisibility(hiddenSubscribe ? GONE : VISIBLE);

        // Frame update
        boolean phone = PPMTheme.currentTheme().isPhone;

        PPMTheme theme = PPMTheme.currentTheme();

        ArrayList<Button> visibleButtons = new ArrayList<Button>();

        // The order of this list is the left-to-right order of the row: preview, primary,
        // subscribe, archive.
        if (_previewButton.getVisibility() == VISIBLE) visibleButtons.add(_previewButton);
        if (primaryActionButton().getVisibility() == VISIBLE) visibleButtons.add(primaryActionButton());
        if (_subscribeButton.getVisibility() == VISIBLE) visibleButtons.add(_subscribeButton);
        if (_archiveButton.getVisibility() == VISIBLE) visibleButtons.add(_archiveButton);

        // On phones each button is narrowed by the outer gutter plus half a button spacing.
        float buttonWidth = theme.buttonWidth() - (phone ? (theme.outerGutter() + theme.buttonSpacing() * 0.5f) : 0);
        float buttonHeight = theme.buttonHeight();

        float centerOfView = getWidth() * 0.5f;

        float buttonSpacing = theme.buttonSpacing();
        // The row is centred, e.g. a 1000-wide view with three 200-wide buttons and spacing 10
        // gives a total of 620 and a start x of 500 - 310 = 190.
        float buttonsPrimaryWidth = (float)visibleButtons.size() * buttonWidth;
        float buttonsSpacersWidth = (float)visibleButtons.size() > 0 ? (float)(visibleButtons.size() - 1) * buttonSpacing : 0;
        float totalAreaForButtons = buttonsPrimaryWidth + buttonsSpacersWidth;
        float centralisedX = centerOfView - (totalAreaForButtons * 0.5f);

        float top = 0;

        if (getWidth() >= getHeight()) {
            top = logo().getTop() + logo().getHeight();
        } else {
            top = _dateLabel.getTop() + _dateLabel.getHeight() + theme.scaleToDisplayDensity(5);
        }

        // All visible buttons share one row whose bottom is documentButtonsSpace above the view's
        // bottom edge.
        float y = getHeight() - theme.documentButtonsSpace() - buttonHeight;
        Rect buttonFrame = new Rect(centralisedX, y, buttonWidth, buttonHeight);

        for (Button button: visibleButtons) {
            // Each button takes the current frame, then x advances by one button width plus the
            // spacing.
            ViewUtils.setViewFrame(button, buttonFrame);
            if (button == primaryActionButton()) {
                // The progress view gets the primary button's frame only when that button is
                // visible.
                ViewUtils.setViewFrame(downloadProgress(), buttonFrame);
            }
            button.invalidate();
            buttonFrame.origin.x += buttonFrame.size.width + theme.buttonSpacing();
        }
    }


    // MARK: - Button configuration

    private void setupButtons() {

        PPMTheme theme = PPMTheme.currentTheme();
        int bgColor = theme.colorForKey("Document.BackgroundColor");

        // The subscription flag is read here once, then kept current by refreshAuthStatus, which
        // is registered by its method name for the auth-change notification.
        setShouldShowSubscription(PPPurchasesManager.sharedInstance().canBuySubscription());
        NotificationCenter.addObserver(this, "refreshAuthStatus", "KGAuthChangeNotification", null);
        // Titles are set before the progress view reads its initial text from them.
        setupPrimaryActionButtonTitles();

        Rect buttonFrame = new Rect(0, 0, theme.buttonWidth(), theme.buttonHeight());

        setPrimaryActionButton(theme.buttonWithName("Document.ActionButton",buttonFrame,bgColor));
        setSubscribeButton(theme.buttonWithName("Document.SubscribeButton",buttonFrame,bgColor));
        setPreviewButton(theme.buttonWithName("Document.PreviewButton",buttonFrame,bgColor));
        setArchiveButton(theme.buttonWithName("Document.ArchiveButton",buttonFrame,bgColor));

        setDownloadProgress(new PPMProgressView(getContext(), buttonFrame));
        // Entry 3, the state-3 title, becomes the progress view's text, matching the one state in
        // which the bar is shown.
        String downloadTitle = (String) buttonTitles().get(3);

        int buttonBackground = theme.colorForKey("Document.ActionButton.BackgroundColor");
        // The track colour is derived from the primary button's background, which the bar's own
        // background also uses.
        downloadProgress().setTrackImage(PPMColorUtils.highlightColorForColor(buttonBackground));
        downloadProgress().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        downloadProgress().setBackgroundColor(buttonBackground);
        downloadProgress().setFont(theme.fontForKey("Document.ActionButton.Font"));
        // The bar takes the primary button's default text colour as well as its font key, so it
        // matches the button it covers.
        downloadProgress().setTextColor(primaryActionButton().getTextColors().getDefaultColor());

        if(downloadTitle != null && !downloadTitle.equals(""))
        {
            downloadProgress().setText(downloadTitle);
        }

        ViewUtils.setViewFrame(downloadProgress(), buttonFrame);
        primaryActionButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                primaryButtonPressed(v);
            }
        });

        _subscribeButton.setText(PPMStringUtils.getLocalizedString("pugpig_button_docview_subscribe", "Subscribe"));
        _subscribeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                subscribeButtonPressed(v);
            }
        });

        _previewButton.setText(PPMStringUtils.getLocalizedString("pugpig_button_docview_preview", "Preview"));
        _previewButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                previewButtonPressed(v);
            }
        });

        _archiveButton.setText(PPMStringUtils.getLocalizedString("pugpig_button_docview_archive", "Archive"));
        _archiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                archiveButtonPressed(v);
            }
        });

        // The progress view is added last, so it draws above the primary button it shares a frame
        // with.
        addView(primaryActionButton());
        addView(_subscribeButton);
        addView(_previewButton);
        addView(_archiveButton);
        addView(downloadProgress());

    }

    public void setLeftItems(ArrayList leftItems) {
        // Replacing the list detaches every old item from its parent and adds the new items tinted
        // with the theme's icon colour. Each new item must be an ImageView whose drawable is a
        // PPPStateDrawable for the casts to succeed. Positions are refreshed even when the same
        // list is passed again.
        if (leftItems != _leftItems) {
            if (_leftItems != null) {
                Iterator<View> iterator = _leftItems.iterator();
                while (iterator.hasNext()) {
                    View item = iterator.next();
                    ViewGroup viewGroup = (ViewGroup)item.getParent();
                    viewGroup.removeView(item);
                }
            }

            _leftItems = leftItems;

            if (_leftItems != null) {
                PPMTheme theme = PPMTheme.currentTheme();
                Iterator<ImageView> iterator = _leftItems.iterator();
                while (iterator.hasNext()) {
                    ImageView item = iterator.next();
                    int iconColor = theme.colorForKey("Document.IconColor");
                    ((PPPStateDrawable)item.getDrawable()).setColor(iconColor);
                    addView(item);
                }
            }
        }
        refreshToolbarIcons();
    }

    public void setRightItems(ArrayList rightItems) {
        // Works like setLeftItems, for the right-hand icons.
        if (rightItems != _rightItems) {
            if (_rightItems != null) {
                Iterator<View> iterator = _rightItems.iterator();
                while (iterator.hasNext()) {
                    View item = iterator.next();
                    ViewGroup viewGroup = (ViewGroup)item.getParent();
                    viewGroup.removeView(item);
                }
            }

            _rightItems = rightItems;

            if (_rightItems != null) {
                PPMTheme theme = PPMTheme.currentTheme();
                Iterator<ImageView> iterator = _rightItems.iterator();
                while (iterator.hasNext()) {
                    ImageView item = iterator.next();
                    int iconColor = theme.colorForKey("Document.IconColor");
                    ((PPPStateDrawable)item.getDrawable()).setColor(iconColor);
                    addView(item);
                }
            }
        }
        refreshToolbarIcons();

    }


    /**
     * Keeps each icon's current size and places all of them at the top: right items run leftwards
     * from the right edge, left items rightwards from 0. E.g. right items 40 and 30 wide in a
     * 500-wide view land at x 460 and 430.
     */
    void refreshToolbarIcons() {
        PPMTheme.currentTheme();
        float offset = 0.0f;

        if (_rightItems != null) {
            Iterator<View> iterator = _rightItems.iterator();
            while (iterator.hasNext()) {
                View subview = iterator.next();
                Rect frame = new Rect(subview.getLeft(), subview.getTop(),subview.getWidth(),subview.getHeight());
                Rect newRightButtonRect = new Rect(getWidth() - frame.size.width - offset, 0.0f, frame.size.width, frame.size.height);
                ViewUtils.setViewFrame(subview, newRightButtonRect);
                offset += frame.size.width;
            }
        }

        offset = 0.0f;
        if (_leftItems != null) {
            Iterator<View> iterator = _leftItems.iterator();
            while (iterator.hasNext()) {
                View subview = iterator.next();
                Rect frame = new Rect(subview.getLeft(), subview.getTop(),subview.getWidth(),subview.getHeight());
                Rect newLeftButtonRect = new Rect(offset, 0, frame.size.width, frame.size.height);
                ViewUtils.setViewFrame(subview, newLeftButtonRect);
                offset += frame.size.width;
            }
        }
    }


    /**
     * Shows the title at the index equal to the state and disables the button in states 2, 3, 4
     * and 6. Authorisation is checked after state 5 but before states 0 and 1, so an unpurchased
     * document needing authorisation in state 0 or 1 shows entry 7 instead. Any other state sets
     * an empty title and leaves the enabled flag unchanged.
     */
    private void refreshButton(Button button, Document doc) {
        String title = "";
        if (doc.state() == 6) {
            title = buttonTitleForState(doc.state());
            button.setEnabled(false);
        } else if (doc.state() == 3) {
            title = buttonTitleForState(doc.state());
            button.setEnabled(false);
        } else if (doc.state() == 4) {
            title = buttonTitleForState(doc.state());
            button.setEnabled(false);
        } else if (doc.state() == 2) {
            title = buttonTitleForState(doc.state());
            button.setEnabled(false);
        } else if (doc.state() == 5) {
            title = buttonTitleForState(5);
            button.setEnabled(true);
        } else if (doc.requiresAuthorisation() && !doc.isPurchased()) {
            title = buttonTitleForState(7);
            button.setEnabled(true);
        } else if (doc.state() == 1) {
            title = buttonTitleForState(doc.state());
            button.setEnabled(true);
        } else if (doc.state() == 0) {
            title = buttonTitleForState(doc.state());
            button.setEnabled(true);
        }
        button.setText(title);
        button.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    }

    // MARK: - Button actions

    private void primaryButtonPressed(Object sender) {
        if (_currentDocument != null) {
            // In states 0 and 1 both branches call authoriseAndDownload and differ only in the
            // analytics event sent. In other states, an unpurchased document that needs
            // authorisation goes to the buy flow instead.
            if (_currentDocument.state() == 0 || _currentDocument.state() == 1) {
                if (_currentDocument.requiresAuthorisation() && !_currentDocument.isPurchased()) {
                    PPAnalyticsManager.sharedInstance().trackBuyAction(currentDocument());
                    _currentDocument.authoriseAndDownload();
                } else {
                    PPAnalyticsManager.sharedInstance().trackDownloadAction(currentDocument());
                    _currentDocument.authoriseAndDownload();
                }
            } else {
                if (_currentDocument.requiresAuthorisation() && !_currentDocument.isPurchased()) {
                    PPPDocumentUtils.buyDocument(_currentDocument);
                }
            }
        }
    }

    private void previewButtonPressed(Object sender) {
        if (_currentDocument != null) {
            boolean requiresAuthorisation = _currentDocument.requiresAuthorisation();
            // When the document has a preview, its authorisation flag reads false while download
            // is called, then the original value is restored whatever the state was. Downloading
            // happens only in states 0 and 1.
            PPPDocumentUtils.setRequiresAuthorisation(_currentDocument, requiresAuthorisation && !currentDocumentHasPreview());
            if (_currentDocument.state() == 0 || _currentDocument.state() == 1) {
                if (requiresAuthorisation && !_currentDocument.isPurchased()) {
                    PPAnalyticsManager.sharedInstance().trackPreviewAction(_currentDocument);
                    _currentDocument.download();
                } else {
                    PPAnalyticsManager.sharedInstance().trackDownloadAction(_currentDocument);
                    _currentDocument.download();
                }
            }
            PPPDocumentUtils.setRequiresAuthorisation(_currentDocument, requiresAuthorisation);
        }
    }

    private void archiveButtonPressed(Object sender) {
        // Only states 1 and 5 prompt, and setCancelable(false) means the dialog closes only
        // through its two buttons.
        if (_currentDocument.state() == 5 || _currentDocument.state() == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                    .setTitle(PPMStringUtils.getLocalizedString("pugpig_alert_title_archive", "Archive this issue?"))
                    .setMessage(PPMStringUtils.getLocalizedString("pugpig_alert_message_archive", "This will remove the content from your device. You will still be able to download this issue at a later date."))
                    .setCancelable(false)
                    .setPositiveButton(PPMStringUtils.getLocalizedString("pugpig_alert_button_archive", "Archive"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();


                            // The currently reading document is cleared before the content, and
                            // the archive event is then sent for the same document.
                            DocumentManager.sharedManager().setCurrentlyReadingDocument(null);
                            _currentDocument.clearContent();
                            PPAnalyticsManager.sharedInstance().trackArchive(currentDocument());
                        }
                    })
                    .setNegativeButton(PPMStringUtils.getLocalizedString("pugpig_button_cancel", ""), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog dlg = builder.create();
            dlg.show();
        }
    }

    private void subscribeButtonPressed(Object sender) {
        PPPurchasesManager.sharedInstance().buySubscription();
    }
    // MARK: - Helper

    private String buttonTitleForState(int state)
    {
        // Indexes the title list set by setupPrimaryActionButtonTitles; a state outside 0 to 7
        // makes ArrayList.get throw.
        return (String)buttonTitles().get(state);
    }

    private void setShouldShowSubscription(boolean shouldShowSubscription)
    {
        _shouldShowSubscription = shouldShowSubscription;
    }

    private void refreshAuthStatus()
    {
        // The new flag reaches the subscribe button once the delayed update runs refreshButtons.
        setShouldShowSubscription(PPPurchasesManager.sharedInstance().canBuySubscription());
        updateDescriptionsAsync();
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

    public void sendActionsForControlEvent(int controlEvent, Object actor) {
        em.sendActionsForControlEvents(controlEvent, actor);
    }

    /**
     * Holds the target and selector registrations that the Control methods forward to.
     */
    private Control.EventManager em = new Control.EventManager(this);


    public ArrayList buttonTitles() {
        return this._buttonTitles;
    }


    public PPMProgressView downloadProgress() {
        return this._downloadProgress;
    }

    public Button primaryActionButton() {
        return this._primaryActionButton;
    }


    public ImageView logo() {
        return this._logo;
    }

    public DocumentExtendedDataSource dataSource() {
        return _dataSource;
    }

    public void setDataSource(DocumentExtendedDataSource _dataSource) {
        this._dataSource = _dataSource;
    }

    public Label downloadSizeLabel() {
        return _downloadSizeLabel;
    }

    public void setDownloadSizeLabel(Label _downloadSizeLabel) {
        this._downloadSizeLabel = _downloadSizeLabel;
    }
}
