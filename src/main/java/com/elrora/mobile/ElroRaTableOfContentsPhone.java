package com.elrora.mobile;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpig.ui.Font;

/**
 * Phone table of contents, with a pop-up section navigation list.
 */
public class ElroRaTableOfContentsPhone extends ElroRaTableOfContentsBase {

    /*
    ** PRIVATE VARIABLES
     */
    private Button popupButton;
    /**
     * Created only after the first layout pass, so it stays null until then; onUpdateSections
     * checks for that.
     */
    private NewSciSectionNavigationAdapter navigationAdapter;

    /*
    ** @brief Called when we should do the last bit of setup, once we know the dimensions of the
    ** common table of contents view.
     */
    public void setUpNavigation() {
        Context context = getContext();
        // The fragment may be detached by the time the layout pass completes.
        if (context == null) return;

        RecyclerView navigation = new RecyclerView(context);
        navigation.setLayoutManager(new LinearLayoutManager(context));
        navigation.setBackgroundColor(backgroundColour);

        /*
        ** We create a PopupWindow holding a RecyclerView with the section
        ** navigation. The popup is the same height as the common table of
        ** contents list. Tapping the popup button shows the popup as a drop
        ** down below the button.
        */
        PopupWindow popup = new PopupWindow(navigation, ViewGroup.LayoutParams.MATCH_PARENT , contentList.getMeasuredHeight(), true);
        popup.setOutsideTouchable(true);

        // Choosing a subsection scrolls the content list and then closes the popup.
        navigationAdapter = new NewSciSectionNavigationAdapter(navigation,
                (section , selectedSubSection) -> {contentAdapter.navigateToSubSection(section, selectedSubSection);
                    popup.dismiss();
                });
        navigation.setAdapter(navigationAdapter);

        popupButton.setOnClickListener((unused) -> {
            // Restores the add icon however the popup closes: by an outside tap or by a navigation
            // choice.
            popup.setOnDismissListener(()->{
                // Reset the drawable back to the original icon
                popupButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_add_24, 0);
            });

            // Shows the clear icon while the popup is open.
            popupButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_clear_24, 0);

            popup.showAsDropDown(popupButton);
        });

        // Give it the most recent data
        navigationAdapter.setData(sections);
    }

    /*
    ** PROTECTED METHODS
     */

    /*
    ** @brief Select which layout should be presented in the contents
    ** @return layout id for the table of contents.
     */
    protected int getLayoutId() {
        return R.layout.elrora_tableofcontents_phone;
    }

    /*
    ** @brief Called when the section layout changes
     */
    protected void onUpdateSections() {
        // The content adapter should show what's in the section(s) we've got
        if (contentAdapter != null) {
            contentAdapter.setData(document(), sections);
        }

        // Section navigation should also use the new data
        if (navigationAdapter != null) {
            navigationAdapter.setData(sections);
        }
    }

    /*
    ** PUBLIC METHODS
     */

    /*
    ** @brief Called to create the view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View common = super.onCreateView(inflater, container, savedInstanceState);

        // Reset the navigation's background colour
        FrameLayout navigationHolder = tableOfContentsHelper.rootView().findViewById(R.id.section_nav);
        navigationHolder.setBackgroundColor(backgroundColour);

        // And the pop-up button layout
        Font font = theme.fontForKey(Utils.themeNameForElement("SectionNavigationButton.Font"), 20);

        popupButton = tableOfContentsHelper.rootView().findViewById(R.id.popup_button);
        popupButton.setTextColor(theme.colorForKey(Utils.themeNameForSectionNavElement("TextColour")));
        popupButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.size);
        popupButton.setTypeface(font.typeface);
        popupButton.setAllCaps(theme.booleanForKey(Utils.themeNameForSectionNavElement("AllCaps"), false));
        
        // Set up the navigation when the view we got earlier is finished
        // We set it up when all layout is done because we want to
        // put the list (recycler view) and popupwindow to approximately
        // the same size, over the origial.
        contentList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the setup runs once. Otherwise each later layout pass would
                // build another popup and adapter.
                contentList.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                setUpNavigation();
            }
        });

        return common;
    }
}
