/*
 * Tablet table of contents fragment. On view creation it looks up the cover, title and purchase
 * and audio buttons in the inflated layout, styles them from the theme, and fills them from the
 * current document through refresh. It then wires a section filter list whose selections are
 * handed to the content adapter's setData. Section updates from the base class go to both the
 * content adapter and the filter adapter, each only once it exists. setDocument re-runs refresh
 * only after onCreateView has finished, because refresh writes to views that exist only after
 * inflation.
 */
package com.elrora.mobile;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpig.datasource.DocumentExtendedDataSource;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.PPDocumentUtils;
import com.altero.pugpig.net.auth.PPPurchasesManager;
import com.altero.pugpig.ui.Font;
import com.altero.pugpig.ui.PPTheme;

import java.util.ArrayList;

/**
 * Tablet table of contents, with the edition cover, title, purchase buttons
 * and a section filter list.
 */
public class ElroRaTableOfContentsTablet extends ElroRaTableOfContentsBase {

    private ImageView cover;
    private TextView title;
    private Button singleIssueButton;
    private Space buttonDivider;
    private Button subscriptionButton;
    private Button editionAudioButton;
    private NewSciSectionFilterAdapter sectionAdapter;
    /**
     * Becomes true at the end of onCreateView and never goes back to false; setDocument checks it
     * so that refresh never runs on view fields that are still null.
     */
    private boolean viewDidLoad = false;

    /**
     * Updates the summary views from document() and does nothing while the document is null. Each
     * button is shown only when its condition holds: for example, with purchase true and subscribe
     * false, the single issue button is visible while the divider and the subscription button are
     * gone.
     */
    private void refresh() {
        Document d = document();

        if (d != null) {
            cover.setImageBitmap(d.coverImage());
            title.setText(d.name());

            // The price text is set even when the button is hidden just below.
            String price = PPPurchasesManager.sharedManager().priceStringForDocument(d);
            this.singleIssueButton.setText(price);

            boolean purchase = Utils.canPurchaseEdition(document());
            boolean subscribe = Utils.canSubscribe();

            if (purchase) {
                this.singleIssueButton.setOnClickListener((v) -> {
                    PPDocumentUtils.purchase(d, PPDocumentUtils.RequestedBy.User);
                });

                this.singleIssueButton.setVisibility(View.VISIBLE);
            } else {
                this.singleIssueButton.setVisibility(View.GONE);
            }

            // Show/hide the button divider, which is between where
            // the edition and subscription buttons might be.
            buttonDivider.setVisibility(purchase && subscribe ? View.VISIBLE : View.GONE);

            if (subscribe) {
                subscriptionButton.setOnClickListener((v) -> {
                    PPPurchasesManager.sharedManager().buySubscription();
                });

                subscriptionButton.setVisibility(View.VISIBLE);
            } else {
                subscriptionButton.setVisibility(View.GONE);
            }

            // The audio list is built from the sections as they are when refresh runs, and the
            // click handler keeps that list; later section changes reach the button only on the
            // next refresh.
            ArrayList audio = Utils.getEditionAudio(sections);
            if (audio.isEmpty() == false) {
                editionAudioButton.setOnClickListener((v) -> {
                    AudioEditionBottomSheet bs = new AudioEditionBottomSheet(d.name(), audio);
                    bs.show(getFragmentManager(), "");
                });
                editionAudioButton.setVisibility(View.VISIBLE);
            } else {
                editionAudioButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Provides the layout id to use.
     * @return ResId      Resource id to use for the layout.
     */
    protected int getLayoutId() {
        return R.layout.elrora_tableofcontents_tablet;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View common = super.onCreateView(inflater, container, savedInstanceState);

        // Our cover, title and buttons
        cover = common.findViewById(R.id.cover);
        title = common.findViewById(R.id.title);

        singleIssueButton = common.findViewById(R.id.single_purchase);
        buttonDivider = common.findViewById(R.id.button_divider);
        subscriptionButton = common.findViewById(R.id.subscribe);
        editionAudioButton = common.findViewById(R.id.play_edition_audio);

        // Theme elements
        PPTheme theme = PPTheme.currentTheme();

        Font titleFont = theme.fontForKey(Utils.themeNameForSummaryElement("Title.Font"), 20);
        title.setTypeface(titleFont.typeface);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleFont.size);

        theme.styleButtonWithName(singleIssueButton, Utils.themeNameForSummaryElement("SingleIssueButton"), backgroundColour);
        theme.styleButtonWithName(subscriptionButton, Utils.themeNameForSummaryElement("SubscriptionButton"), backgroundColour);
        theme.styleButtonWithName(editionAudioButton, Utils.themeNameForSummaryElement("EditionAudioButton"), backgroundColour);

        // Runs only after every view field above has been looked up, because refresh writes to all
        // of them.
        refresh();

        // Now we can initialise the table of contents list
        RecyclerView secCollection = common.findViewById(R.id.section_list);

        secCollection.setLayoutManager(new LinearLayoutManager(getContext()));
        // contentAdapter was created by super.onCreateView, so the method reference binds to a
        // non-null adapter; a filter choice replaces the content list's data directly.
        sectionAdapter = new NewSciSectionFilterAdapter(secCollection, contentAdapter::setData);
        sectionAdapter.setData(sections);
        secCollection.setAdapter(sectionAdapter);
        secCollection.setBackgroundColor(backgroundColour);

        // Set last, so a document arriving through setDocument triggers refresh only once all
        // views are bound.
        viewDidLoad = true;
        return common;
    }

    /*
    ** @brief Called when the section layout changes
     */
    public void onUpdateSections() {
        // The content adapter should show what's in the section(s) we've got
        if (contentAdapter != null) {
            // These null checks matter because setDataSource can call this before the view exists;
            // the base onViewCreated calls it again once both adapters are created.
            contentAdapter.setData(sections);
        }

        // So should the section filter
        if (sectionAdapter != null) {
            sectionAdapter.setData(sections);
        }
    }

    /*
    ** PUBLIC METHODS
     */
    public void setDataSource(DocumentExtendedDataSource dataSource) {
        // This only delegates; the section building happens in the base class.
        super.setDataSource(dataSource);
    }

    /*
    ** @brief Set the document and refresh the view once it has been created
    ** @param doc Document of interest
     */
    public void setDocument(Document doc) {
        super.setDocument(doc);

        // Before the view is created, the document is only stored; onCreateView then calls refresh
        // itself.
        if (viewDidLoad) {
            refresh();
        }
    }
}
