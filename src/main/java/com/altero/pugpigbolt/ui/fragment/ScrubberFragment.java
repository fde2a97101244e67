/*
 * Shows a horizontal strip of story page thumbs in a fully expanded bottom sheet, with an optional
 * row of section buttons above it and an optional band of section lines and labels under it.
 * setItems stores the stories and rebuilds all three parts: populateAdapter hands them to
 * ScrubberAdapter, populateSectionPickerScrollView makes one button per distinct section, and
 * populateSectionsScrollView draws a line for each run of same-section stories, placed with the
 * adapter's thumb extents. A scroll listener keeps the band scrolled with the strip and brings the
 * current section's button into view. Picking a thumb reports it to the EventListener and
 * dismisses the sheet; showing and closing also notify the listener.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Range;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.ui.adapter.ScrubberAdapter;
import com.altero.pugpigbolt.ui.util.Display;
import com.altero.pugpigbolt.util.LayoutDirectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ScrubberFragment extends BottomSheetDialogFragment {

    /**
     * Host callbacks; eventListener may be null, and each call site checks it before calling.
     */
    public interface EventListener {
        void onScrubberItemSelected(Story story, int index);
        void onScrubberOpen();
        void onScrubberClose();
    }

    private RecyclerView recyclerView;
    private ScrubberAdapter adapter;
    private List<Story> items = new ArrayList<>();
    /**
     * Layout manager state saved by setItems when the default position is unchanged, so
     * populateAdapter can restore the user's scroll; cleared when the default position changes.
     */
    private Parcelable recyclerViewState;

    private LinearLayout sectionPickersView;
    private FrameLayout sectionsView;
    private HorizontalScrollView sectionsScrollView;
    private HorizontalScrollView sectionPickerScrollView;

    private int defaultPosition;
    /**
     * Section of the selected story; null or empty makes the picker fall back to the story at
     * defaultPosition.
     */
    private String selectedSection = null;
    /**
     * One button per distinct non-empty section name; the scroll listener looks up the button for
     * the visible story's section here.
     */
    final HashMap<String,MaterialButton> sectionButtons = new HashMap<>();

    /**
     * Animation that scrolls the section picker; sectionAnimatorTargetX keeps its target so a
     * repeat request for the same x does not restart it.
     */
    private ObjectAnimator sectionAnimator;
    private int sectionAnimatorTargetX;
    /**
     * Set by each populate method so the next picker scroll jumps without animation; the scroll
     * listener clears it after that jump.
     */
    public boolean reloadingPages;

    private EventListener eventListener;

    final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        // Last edge item handled, so the picker is only adjusted when the edge item changes, not
        // on every scrolled pixel.
        int visibleItemIndex = -1;
        // Horizontal offset mirrored onto the sections band, never below 0.
        int scrollX = 0;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (null == layoutManager) {
                return;
            }

            // The band is kept in step with the strip only while it is shown.
            if (sectionsScrollView.getVisibility() != View.GONE) {
                // With dx 0, as from the adapter's delayed callback, the offset is recomputed from
                // scratch: the selected thumb's lower edge minus that view's current x. For
                // example, edge 900 and view x 300 give 600; position 0 always gives 0.
                if (dx == 0) {

                    if (adapter.selectedPosition == 0) {
                        scrollX = 0;
                    }
                    else {
                        scrollX = adapter.horizontalExtentForPageThumb(adapter.selectedPosition).getLower();
                        View view = layoutManager.findViewByPosition(adapter.selectedPosition);
                        if (view != null) {
                            scrollX -= (int)view.getX();
                        }

                        scrollX = Math.max(0, scrollX);
                    }

                    // Applied through post instead of directly, so it runs after the current
                    // callback has returned.
                    sectionsScrollView.post(() -> sectionsScrollView.setScrollX(scrollX));
                }
                else {
                    // A real scroll moves the band by the same dx, clamped at 0.
                    scrollX += dx;
                    scrollX = Math.max(0, scrollX);
                    sectionsScrollView.setScrollX(scrollX);
                }
            }

            if (sectionButtons.isEmpty()) {
                return;
            }

            int edgeItemIndex;

            // Once the strip cannot scroll further toward its end (right in LTR, left in RTL), the
            // last fully visible item drives the picker so the final sections can become current;
            // otherwise the first fully visible item does.
            if (!recyclerView.canScrollHorizontally(LayoutDirectionUtils.isRtl() ? -1 : 1)) {
                edgeItemIndex = layoutManager.findLastCompletelyVisibleItemPosition();
            }
            else {
                edgeItemIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            }

            if (visibleItemIndex == edgeItemIndex) {
                return;
            }

            visibleItemIndex = edgeItemIndex;

            // The find methods return -1 when no item is fully visible; that case and indexes past
            // a shrunken list stop here, after visibleItemIndex is already updated.
            if (visibleItemIndex >= items.size() || visibleItemIndex < 0) {
                return;
            }

            String section = items.get(visibleItemIndex).getSection();

            if (TextUtils.isEmpty(section)) {
                return;
            }

            MaterialButton button = sectionButtons.get(section);

            if (null == button) {
                return;
            }

            Rect rect = new Rect();

            if (button.getGlobalVisibleRect(rect) &&
                    (button.getHeight() == rect.height() && button.getWidth() == rect.width())) {

                //-- nothing else to do - the button is fully visible so the scroll view should not be adjusted
                return;
            }

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) button.getLayoutParams();

            // LTR scrolls so the button's left edge sits one margin in from the viewport; RTL so
            // its right edge plus the margin meets the viewport's right edge. For example, LTR
            // left 250 and margin 30 give 220.
            int x = LayoutDirectionUtils.isRtl() ? button.getRight() - sectionPickerScrollView.getWidth() + layoutParams.getMarginEnd() :
                    button.getLeft() - layoutParams.getMarginEnd();

            x = Math.max(x, 0);

            if (sectionPickerScrollView.getScrollX() == x) {
                return;
            }

            // Right after a rebuild the picker jumps straight to the button, and the flag is
            // cleared so later changes animate.
            if (reloadingPages) {
                if (null != sectionAnimator) {
                    sectionAnimator.cancel();
                    sectionAnimator = null;
                }

                sectionPickerScrollView.setScrollX(x);
                reloadingPages = false;
            }
            else {
                // A new 500 ms animation starts only when none is running toward this x; a
                // different target replaces the running one.
                if ((null == sectionAnimator) || !sectionAnimator.isRunning() || (sectionAnimatorTargetX != x)) {
                    sectionAnimatorTargetX = x;
                    sectionAnimator = ObjectAnimator.ofInt(sectionPickerScrollView, "scrollX", sectionAnimatorTargetX).setDuration(500);
                    sectionAnimator.start();
                }
            }
        }
    };

    /**
     * The adapter is created before the picker and band are built, because
     * populateSectionsScrollView asks it for thumb extents.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_scrubber, container, false);

        recyclerView = view.findViewById(R.id.page_recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null); //-- turn off animations
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addOnScrollListener(scrollListener);

        // Whenever the adapter runs this callback, the scroll listener is invoked 10 ms later with
        // dx 0, taking the path that realigns the band with the selected thumb.
        adapter = new ScrubberAdapter(recyclerView, this::onItemSelected, new Runnable() {
            @Override
            public void run() {
                recyclerView.postDelayed(() -> {
                  scrollListener.onScrolled(recyclerView, 0, 0);
                }, 10);
            }
        });

        recyclerView.setAdapter(adapter);

        populateAdapter();

        sectionPickerScrollView = view.findViewById(R.id.sectionpicker_scroll_view);
        sectionPickersView = view.findViewById(R.id.sectionpickers_view);

        populateSectionPickerScrollView();

        sectionsScrollView = view.findViewById(R.id.sections_scroll_view);
        sectionsView = view.findViewById(R.id.sections_view);

        populateSectionsScrollView();

        // Touches on the band are forwarded to the strip so dragging the band scrolls the thumbs;
        // returning false still lets the band handle them too.
        sectionsScrollView.setOnTouchListener((v, event) -> {
            if (v == sectionsScrollView) {
                recyclerView.dispatchTouchEvent(event);
            }
            return false;
        });

        view.setBackgroundColor(App.getTheme().getNavigator_background_colour());

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Padding is set here because getView is null until onCreateView has returned.
        updatePadding();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The animator is dropped with the view; the next picker scroll creates a fresh one.
        sectionAnimator = null;
    }

    /**
     * Each show variant reports the opening to the listener.
     */
    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        super.show(manager, tag);
        onShow();
    }

    @Override
    public int show(@NonNull FragmentTransaction transaction, @Nullable String tag) {
        onShow();
        return (super.show(transaction, tag));
    }

    @Override
    public void showNow(@NonNull FragmentManager manager, @Nullable String tag) {
        super.showNow(manager, tag);
        onShow();
    }

    /**
     * Both dismissing and cancelling report the close to the listener.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        onClose();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        onClose();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // The sheet opens fully expanded and without a width cap.
        bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetDialog.getBehavior().setMaxWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        // FLAG_SECURE keeps the sheet out of screenshots when the config asks for it.
        if (App.getConfig().disableScreenshots && bottomSheetDialog.getWindow() != null)
            bottomSheetDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        return bottomSheetDialog;
    }

    /**
     * Dismissing right after the callback also fires onScrubberClose, so the listener sees the
     * selection first and the close second.
     */
    private void onItemSelected(Story story, int index) {

        if (null != eventListener) {
            eventListener.onScrubberItemSelected(story, index);
        }

        dismiss();
    }

    private void onShow() {
        if (null != eventListener) {
            eventListener.onScrubberOpen();
        }
    }

    private void onClose() {
        if (null != eventListener) {
            eventListener.onScrubberClose();
        }
    }

    private void updatePadding() {
        View view = getView();

        if (view != null) {
            int screenPadding = Display.dpToPixels(10);
            // An empty list gets no vertical padding; otherwise 10 dp above and below.
            view.setPaddingRelative(0, items.isEmpty() ? 0 : screenPadding, 0, items.isEmpty() ? 0 : screenPadding);
        }
    }

    /**
     * Can be called before the view exists; then only items and defaultPosition are stored, and
     * onCreateView builds from them.
     */
    public void setItems(@NonNull List<Story> stories, int defaultPosition) {
        items = stories;

        updatePadding();

        // A new default position resets the section and saved scroll so the adapter moves to the
        // new default; the same position saves the current layout state so the rebuild keeps the
        // user's scroll.
        if (this.defaultPosition != defaultPosition) {
            this.defaultPosition = defaultPosition;
            selectedSection = null;
            recyclerViewState = null;
        }
        else if ((recyclerView != null) && (recyclerView.getLayoutManager() != null)) {
            recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
        }

        populateAdapter();
        populateSectionPickerScrollView();
        populateSectionsScrollView();
    }

    /**
     * Does nothing until onCreateView has made the adapter, or when the list is empty or
     * defaultPosition is past its end.
     */
    private void populateAdapter() {
        if ((adapter == null) || items.isEmpty() || defaultPosition >= items.size()) {
            return;
        }

        reloadingPages = true;

        //-- select the story at the default position

        Story story = items.get(defaultPosition);
        selectedSection = story.getSection();

        boolean restoringState = ((recyclerView != null) && (recyclerView.getLayoutManager() != null) && (recyclerViewState != null));

        // indexOf returns the first equal story, so a duplicate earlier in the list wins; the
        // third argument is false exactly when a saved state is restored right after.
        adapter.setItems(items, items.indexOf(story), !restoringState);

        if (restoringState) {
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        }
    }

    /**
     * Rebuilds all buttons from scratch; sectionPickerScrollView is set just before
     * sectionPickersView, so this null check covers both.
     */
    private void populateSectionPickerScrollView() {

        if (null == sectionPickersView) {
            return;
        }

        reloadingPages = true;

        sectionPickersView.removeAllViews();
        sectionButtons.clear();

        BoltTheme theme = App.getTheme();
        Context context = getContext();

        if (!theme.isNavigator_sectionpicker_visible() ||
                (context == null) ||
                 items.isEmpty()) {
            sectionPickerScrollView.setVisibility(View.GONE);
            return;
        }

        sectionPickerScrollView.setVisibility(View.VISIBLE);

        Typeface typeface = theme.getNavigator_sectionpicker_font();

        int buttonSideMargin = Display.dpToPixels(10);
        int buttonBottomMargin = Display.dpToPixels(5);

        // ColorStateList takes the first matching state, so index 0 of each colour array is the
        // unselected colour and index 1 the selected one.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_selected },
                new int[] {  android.R.attr.state_selected }
        };

        int[] backgroundColors = new int[] {
                theme.getNavigator_sectionpicker_section_background_colour(),
                theme.getNavigator_sectionpicker_selected_section_background_colour() };

        int[] textColors = new int[] {
                theme.getNavigator_sectionpicker_section_text_colour(),
                theme.getNavigator_sectionpicker_selected_section_text_colour() };

        int[] strokeColors = new int[] {
                theme.getNavigator_sectionpicker_section_border_colour(),
                theme.getNavigator_sectionpicker_selected_section_border_colour() };

        BoltTheme.FontStyle navigator_sectionpicker_fontstyle = theme.getNavigator_sectionpicker_fontstyle();

        //-- find story that matches the currently selected section or default if no match found

        Story story = items.stream()
                .filter((s) -> !TextUtils.isEmpty(selectedSection) && s.getSection().equals(selectedSection))
                .findFirst()
                .orElseGet(() -> defaultPosition < items.size() ? items.get(defaultPosition) : null);

        // When no story matches selectedSection, the story at defaultPosition is used; if that
        // position is out of range too, story stays null, selectedSection is kept and no button is
        // selected.
        if (story != null) {
            selectedSection = story.getSection();
        }

        // Buttons follow the order in which each section first appears; a later story of an
        // existing section only marks that button selected when it is the chosen story.
        for (Story loopStory : items) {

            String sectionName = loopStory.getSection();

            if (TextUtils.isEmpty(sectionName)) {
                continue;
            }

            if (sectionButtons.containsKey(sectionName)) {
                if (loopStory == story) {
                    sectionButtons.get(sectionName).setSelected(true);
                }
                continue;
            }

            MaterialButton button = new MaterialButton(context, null, R.attr.boltOutlineButton);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, buttonBottomMargin);

            // Only the first button gets a start margin, so neighbours are separated by a single
            // end margin.
            if (sectionButtons.isEmpty()) {
                layoutParams.setMarginStart(buttonSideMargin);
            }

            layoutParams.setMarginEnd(buttonSideMargin);
            button.setLayoutParams(layoutParams);
            button.setMinimumWidth(0);
            button.setMinWidth(0);
            button.setMaxWidth(Integer.MAX_VALUE);
            button.setSingleLine(true);
            button.setAllCaps(false);
            button.setText(sectionName);
            button.setSelected(loopStory == story);

            // loopStory is the first story of its section, so a tap moves the strip to the start
            // of that section and marks only the tapped button selected.
            button.setOnClickListener(v -> {
                selectedSection = sectionName;

                setCurrentPosition(loopStory);

                App.getAnalytics().trackScrubberSectionSelected(sectionName, loopStory.getFeedId());

                LinearLayout linearLayout = (LinearLayout)v.getParent();
                for (int i=0; i < linearLayout.getChildCount(); i++) {
                    View view = linearLayout.getChildAt(i);
                    view.setSelected(v == view);
                }
            });

            button.setCornerRadius(Display.dpToPixels((int) theme.getNavigator_sectionpicker_corner_radius()));

            navigator_sectionpicker_fontstyle.transform(button);
            navigator_sectionpicker_fontstyle.apply(button, 16);
            button.setTypeface(typeface);

            button.setTextColor(new ColorStateList(states, textColors));
            button.setBackgroundTintList(new ColorStateList(states, backgroundColors));
            button.setStrokeColor(new ColorStateList(states, strokeColors));

            sectionPickersView.addView(button);
            sectionButtons.put(sectionName, button);
        }
    }

    /**
     * Consecutive stories with the same section form a run, and each run gets one line with its
     * label beneath; a section that appears in two separate runs gets two lines.
     */
    private void populateSectionsScrollView() {

        if (null == sectionsView) {
            return;
        }

        reloadingPages = true;

        sectionsView.removeAllViews();

        BoltTheme theme = App.getTheme();
        Context context = getContext();

        if (!theme.navigator_sections_visible ||
                (context == null) ||
                 items.isEmpty()) {
            sectionsScrollView.setVisibility(View.GONE);
            return;
        }

        Typeface typeface = theme.getNavigator_section_font();
        int marginH = Display.dpToPixels(4);

        // A throwaway one-line view measures the label font's line height; the label box is that
        // height plus 2 dp, and marginV, half of it, is the line's top offset. For example, 40 px
        // plus 5 px gives 45 and a marginV of 22.
        MaterialTextView textView = new MaterialTextView(context);
        textView.setLines(1);
        textView.setText("Ay");
        textView.setTypeface(typeface);

        theme.navigator_section_fontstyle.apply(textView, 12);

        int textContainerHeight = textView.getLineHeight() + Display.dpToPixels(2);
        int marginV = textContainerHeight / 2;

        int lineGap = Display.dpToPixels(10);

        int count = items.size();
        String prevSection = items.get(0).getSection(),
                nextSection;
        int start = 0,
                end;
        boolean rtl = LayoutDirectionUtils.isRtl();

        // The loop runs one step past the last story and compares against a sentinel name, so the
        // final run is closed at i == count.
        for (int i=0; i <= count; i++) {
            nextSection = i < count ? items.get(i).getSection() : "BOLT_DUMMY_TERMINATOR";

            if (!nextSection.equals(prevSection)) {
                if (i > 0) {
                    Range<Integer> startHorizontalExtent = adapter.horizontalExtentForPageThumb(start);
                    // At i == count this asks for the extent of the position just past the last
                    // thumb.
                    Range<Integer> endHorizontalExtent = adapter.horizontalExtentForPageThumb(i);

                    // In LTR the line runs from the run's first thumb to lineGap short of the
                    // next run's first thumb. For example, lower edges 0 and 500 with a margin of
                    // 30 give x 0 and width 470. RTL mirrors this.
                    int lineLeft = rtl ? endHorizontalExtent.getUpper() + lineGap : startHorizontalExtent.getLower();
                    int lineRight = rtl ? startHorizontalExtent.getUpper() : endHorizontalExtent.getLower() - lineGap;
                    int w = lineRight - lineLeft;

                    View lineView = new View(context);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, marginH);

                    //-- only the line of the last section gets an end margin
                    if (i == count) {
                        layoutParams.setMargins(lineLeft, marginV, lineGap, 0);
                    }
                    else {
                        layoutParams.setMargins(lineLeft, marginV, 0, 0);
                    }

                    lineView.setLayoutParams(layoutParams);
                    lineView.setBackgroundColor(theme.navigator_section_line_colour);

                    sectionsView.addView(lineView);

                    // Stories without a section get a line but no label; the label's top margin
                    // puts it under the line, for example 22 + 10 + 22 = 54 px.
                    if (!prevSection.isEmpty()) {
                        textView = new MaterialTextView(context);
                        textView.setLines(1);
                        textView.setText(prevSection);
                        textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                        textView.setTextColor(theme.navigator_section_text_colour);
                        textView.setTypeface(typeface);

                        theme.navigator_section_fontstyle.apply(textView, 12);
                        theme.navigator_section_fontstyle.transform(textView);

                        layoutParams = new FrameLayout.LayoutParams(w, textContainerHeight);
                        layoutParams.setMargins(lineLeft, marginV + marginH + marginV, 0, marginV);

                        textView.setLayoutParams(layoutParams);

                        sectionsView.addView(textView);
                    }
                }

                start = i;
                prevSection = nextSection;
            }
        }

        // The band is made visible only after every line and label has been added.
        sectionsScrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing before onCreateView has created the adapter.
     */
    public void setCurrentPosition(Story story) {

        if (adapter != null) {
            adapter.selectStory(story);
        }
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }
}
