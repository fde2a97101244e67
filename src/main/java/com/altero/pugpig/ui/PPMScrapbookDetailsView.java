/*
 * Shows the current scrapbook in the document actions layout: a fixed heading, a last-updated
 * line, and the title and summary of the selected saved page. initControl hides the primary
 * action, subscribe, archive and download progress controls. setCurrentScrapbook fills the header
 * and calls updateDescriptions. Observed key-value changes refresh the page text asynchronously
 * before the parent handles them.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.altero.pugpig.datasource.DocumentExtendedDataSource;
import com.altero.pugpig.scrapbooking.Scrapbook;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.PPMStringUtils;

import java.text.SimpleDateFormat;

/**
 * `PPMScrapbookDetailsView` shows the details of the current scrapbook and its saved pages.
 *
 */
public class PPMScrapbookDetailsView extends PPMDocumentActionsView
{
    private Scrapbook _currentScrapbook;

    public PPMScrapbookDetailsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PPMScrapbookDetailsView(Context context) {
        super(context);
    }

    public PPMScrapbookDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PPMScrapbookDetailsView initWithFrame(Rect frame) {
        ViewUtils.setViewFrame(this, frame);
        return this;
    }

    public void setCurrentScrapbook(Scrapbook currentScrapbook)
    {
        // Setting the same scrapbook again does nothing, so the header text is not rebuilt on
        // repeat calls.
        if (currentScrapbook != _currentScrapbook) {
            _currentScrapbook = currentScrapbook;

            _issueLabel.setText(PPMStringUtils.getLocalizedString("pugpig_scrapbook_title", "My Scrapbook"));
            if (currentScrapbook.updatedDate() != null)
            {
                // Formats the date as day number, full month name and four-digit year in the
                // default locale, after the localised last-updated prefix.
                SimpleDateFormat dateFormatter = new SimpleDateFormat("d MMMM yyyy");

                String lastUpdated = PPMStringUtils.getLocalizedString("pugpig_scrapbook_lastupdated", "Last Updated:");
                _dateLabel.setText(String.format("%s %s", lastUpdated, dateFormatter.format(currentScrapbook.updatedDate())));
            }
            else
            {
                // Cleared so a previous scrapbook's date does not linger.
                _dateLabel.setText("");
            }
            updateDescriptions();
        }
    }

    @Override
    void initControl()
    {
        // Uses the theme's Scrapbook.BackgroundColor, then hides the controls that have no role
        // for a scrapbook.
        initControl(PPMTheme.currentTheme().colorForKey("Scrapbook.BackgroundColor"));
        primaryActionButton().setVisibility(View.GONE);
        _subscribeButton.setVisibility(View.GONE);
        _archiveButton.setVisibility(View.GONE);
        downloadProgress().setVisibility(View.GONE);
    }

    @Override
    void updateDescriptions()
    {
        if (_currentScrapbook != null)
        {
            DocumentExtendedDataSource ds = null;
            if (_currentScrapbook.dataSource() != null) {
                // The data source must be a DocumentExtendedDataSource, which supplies the page
                // titles and summaries.
                ds = (DocumentExtendedDataSource) _currentScrapbook.dataSource();
            }

            // With no data source or an out-of-range page, the page index resets to 0 and the
            // empty-scrapbook message is shown; for example, page 3 of a three-page source falls
            // here.
            if (ds == null || _currentPageNumber < 0 || _currentPageNumber >= ds.numberOfPages()) {
                _currentPageNumber = 0;
                _titleLabel.setText(PPMStringUtils.getLocalizedString("pugpig_scrapbook_title_nopages", "You have no saved articles"));
                _summaryLabel.setText(PPMStringUtils.getLocalizedString("pugpig_scrapbook_copy_nopages",
                                                                        "The scrapbook feature allows you to save your favourite articles to a single place. Tap the star icon to save content and view it here in your scrapbook."));
            }
            else
            {
                // Shows the saved document's name and the page title, split by a bar with spaces
                // on each side.
                _titleLabel.setText(String.format("%s   |   %s", _currentScrapbook.documentForIndex(_currentPageNumber).name(), ds.titleForPageNumber(_currentPageNumber)));
                _summaryLabel.setText(ds.summaryForPageNumber(_currentPageNumber));
            }

            // Items are refreshed in both branches.
            refreshItems();
        }
    }
    @Override
    public void observeValueForKeyPath(String keyPath, Object object, Dictionary change, Object context)
    {
        // Every observed change refreshes the descriptions asynchronously, whatever the key path,
        // before the parent class handles it.
        updateDescriptionsAsync();
        super.observeValueForKeyPath(keyPath, object, change, context);
    }

}
