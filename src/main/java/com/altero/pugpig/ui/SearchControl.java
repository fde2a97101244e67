/*
 * Filters a document's pages by a typed query and lists the matches as tappable rows. Each edit of
 * the text field, each new data source and each selection calls search, which clears the result
 * list and rebuilds it from pagesMatching, so the list follows the current text, data source and
 * selection. Row lines copy their text size and colour from the two template labels when the rows
 * are built. Selecting a row stores its page number, rebuilds the rows so that row gets the
 * selected background, and then fires control event 2.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.altero.pugpig.datasource.DocumentExtendedDataSource;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Searches the titles and summaries of a document's pages as the user types. Each result shows the
 * page title (when page titles are shown) and the matching text; tapping one selects its page and
 * sends control event 2.
 */
public class SearchControl extends LinearLayout implements Control {
    private final EditText field;
    private final LinearLayout results;
    private final TextView titleLabel;
    private final TextView resultLabel;
    private final EventManager em = new EventManager(this);
    private DocumentExtendedDataSource dataSource;
    private int resultBackgroundColor = Color.WHITE;
    private int selectedResultBackgroundColor = Color.LTGRAY;
    private boolean showPageTitles = true;
    /**
     * -1 means no page is selected; page numbers start at 0, so no row matches it.
     */
    private int selectedPageNumber = -1;

    public SearchControl(Context context) {
        this(context, null);
    }

    public SearchControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        field = new EditText(context);
        field.setSingleLine();
        addView(field, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ScrollView scroller = new ScrollView(context);
        results = new LinearLayout(context);
        results.setOrientation(VERTICAL);
        scroller.addView(results);
        // A weight of 1 with zero height lets the result scroller take all the height left under
        // the field.
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        // The template labels are not added to this layout; line() only reads their text size and
        // colour.
        titleLabel = new TextView(context);
        titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        resultLabel = new TextView(context);
        resultLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so each keystroke rebuilds the whole result list.
                search(s.toString());
            }
        });
    }

    /**
     * Template for the page-title line of results (its colour is used).
     */
    public TextView titleLabel() {
        return titleLabel;
    }

    /**
     * Template for the matching-text line of results.
     */
    public TextView resultLabel() {
        return resultLabel;
    }

    public void setDataSource(DocumentExtendedDataSource dataSource) {
        this.dataSource = dataSource;
        // Re-runs the search so that text typed before the data source arrived gets its results.
        search(field.getText().toString());
    }

    /**
     * Takes effect at the next rebuild (an edit, a new data source or a selection); rows already
     * shown keep their colour.
     */
    public void setResultBackgroundColor(int color) {
        resultBackgroundColor = color;
    }

    public void setSelectedResultBackgroundColor(int color) {
        selectedResultBackgroundColor = color;
    }

    /**
     * Like the colours, this applies only to rows built by the next search.
     */
    public void setShowPageTitles(boolean show) {
        showPageTitles = show;
    }

    public int selectedPageNumber() {
        return selectedPageNumber;
    }

    /**
     * The pages whose title or summary contains text (ignoring case).
     */
    public ArrayList<Integer> pagesMatching(String text) {
        ArrayList<Integer> pages = new ArrayList<>();
        // Gives an empty list when there is no data source, when text is null or when text is only
        // whitespace, so clearing the field empties the results.
        if (dataSource == null || text == null || text.trim().isEmpty()) return pages;
        // The query is trimmed and lowercased in the default locale, and titles and summaries are
        // lowercased the same way, which gives a case-insensitive substring match: "  Cars "
        // matches the title "Classic CARS".
        String needle = text.trim().toLowerCase(Locale.getDefault());
        // Pages are checked in order from 0, so results come out in page order and each page
        // appears at most once.
        for (int i = 0; i < dataSource.numberOfPages(); i++) {
            String title = dataSource.titleForPageNumber(i);
            String summary = dataSource.summaryForPageNumber(i);
            if ((title != null && title.toLowerCase(Locale.getDefault()).contains(needle))
                    || (summary != null && summary.toLowerCase(Locale.getDefault()).contains(needle))) {
                pages.add(i);
            }
        }
        return pages;
    }

    private void search(String text) {
        results.removeAllViews();
        for (final int page : pagesMatching(text)) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(VERTICAL);
            // Only the row of the stored selected page gets the selected colour.
            row.setBackgroundColor(page == selectedPageNumber ? selectedResultBackgroundColor : resultBackgroundColor);
            if (showPageTitles) {
                // dataSource cannot be null here, because pagesMatching returns no pages without
                // one.
                row.addView(line(titleLabel, dataSource.titleForPageNumber(page)));
            }
            row.addView(line(resultLabel, dataSource.summaryForPageNumber(page)));
            // page is final for each iteration, so each listener selects the page of its own row.
            row.setOnClickListener(v -> select(page));
            results.addView(row);
        }
    }

    private TextView line(TextView template, String text) {
        TextView line = new TextView(getContext());
        // getTextSize returns pixels, so the size is set in pixels to copy it exactly instead of
        // scaling it again as sp.
        line.setTextSize(TypedValue.COMPLEX_UNIT_PX, template.getTextSize());
        line.setTextColor(template.getCurrentTextColor());
        // A null title or summary shows as an empty line instead of being skipped, so every row
        // keeps the same number of lines.
        line.setText(text == null ? "" : text);
        return line;
    }

    private void select(int page) {
        selectedPageNumber = page;
        // The rows are rebuilt before the event is sent, so handlers that read selectedPageNumber
        // or the list see the new selection.
        search(field.getText().toString());
        sendActionsForControlEvents(2);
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

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding the control also takes input focus away from the field.
        if (visibility != View.VISIBLE) field.clearFocus();
    }
}
