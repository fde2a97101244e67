/*
 * Binds the edition header row: cover image, title, and up to three action buttons for buying the
 * single issue, subscribing and playing the edition's audio. The constructor styles the title and
 * buttons from the current theme once. bindData then decides, for each edition, which buttons are
 * visible and wires their clicks. When none apply it hides the whole button row, and when any
 * apply it gives that row density-scaled padding.
 */
package com.elrora.mobile;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.PPDocumentUtils;
import com.altero.pugpig.net.auth.PPPurchasesManager;
import com.altero.pugpig.ui.Font;
import com.altero.pugpig.ui.PPTheme;
import com.altero.pugpigaudio.domain.AudioItem;

import java.util.ArrayList;

public class EditionControlViewHolder extends RecyclerView.ViewHolder {
    private final ImageView cover;
    private final TextView title;
    private final Button singleIssueButton;
    private final LinearLayout buttonContainer;
    private final Space buttonDivider;
    private final Button subscriptionButton;
    private final Button editionAudioButton;
    /**
     * Expects a view inflated from the edition_control layout. The ViewGroup constructor below
     * does that inflation.
     */
    public EditionControlViewHolder(View itemView) {
        super(itemView);

        cover = itemView.findViewById(R.id.cover);
        title = itemView.findViewById(R.id.title);
        singleIssueButton = itemView.findViewById(R.id.single_purchase);
        buttonContainer = itemView.findViewById(R.id.button_container);
        buttonDivider = itemView.findViewById(R.id.button_divider);
        subscriptionButton = itemView.findViewById(R.id.subscribe);
        editionAudioButton = itemView.findViewById(R.id.play_edition_audio);

        PPTheme theme = PPTheme.currentTheme();
        Font defaultFont = theme.fontForKey(Utils.themeNameForSummaryElement("Title.Font"), 20);
        title.setTypeface(defaultFont.typeface);
        // The theme font size is applied in raw pixels, so the user's text-scale setting does not
        // enlarge it further.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX , defaultFont.size);

        // The article list background colour is handed to each button style so the buttons are
        // styled against the colour they sit on.
        int backgroundColor = PPTheme.currentTheme().colorForKey(Utils.themeNameForArticlesElement("BackgroundColor"));
        theme.styleButtonWithName(singleIssueButton, Utils.themeNameForSummaryElement("SingleIssueButton"), backgroundColor);
        theme.styleButtonWithName(subscriptionButton, Utils.themeNameForSummaryElement("SubscriptionButton"), backgroundColor);
        theme.styleButtonWithName(editionAudioButton, Utils.themeNameForSummaryElement("EditionAudioButton"), backgroundColor);

    }

    public EditionControlViewHolder(ViewGroup parent) {
        this(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.edition_control, parent, false));
    }

    public void bindData(AdapterItem.EditionControlItem item) {
        final Document doc = item.document;
        cover.setImageBitmap(doc.coverImage());
        title.setText(doc.name());

        // The price text is set before the purchase check, so it is filled even when the button
        // ends up hidden.
        singleIssueButton.setText(PPPurchasesManager.sharedManager().priceStringForDocument(doc));

        final boolean canBuyIssue = Utils.canPurchaseEdition(doc);
        final boolean canSubscribe = Utils.canSubscribe();

        if(canBuyIssue) {
            singleIssueButton.setOnClickListener((v) -> PPDocumentUtils.purchase(doc, PPDocumentUtils.RequestedBy.User));
            singleIssueButton.setVisibility(View.VISIBLE);
        }
        else
            singleIssueButton.setVisibility(View.GONE);

        // The divider shows only when both purchase buttons are visible, so a single button has no
        // gap beside it.
        buttonDivider.setVisibility(canBuyIssue && canSubscribe ? View.VISIBLE : View.GONE);

        if(canSubscribe) {
            subscriptionButton.setOnClickListener((v) -> PPPurchasesManager.sharedManager().buySubscription());
            subscriptionButton.setVisibility(View.VISIBLE);
        }
        else
            subscriptionButton.setVisibility(View.GONE);

        // Audio is gathered across all the item's sections. The sheet gets the edition name so
        // that queueing the audio is tracked as an edition event.
        final ArrayList<AudioItem> audio = Utils.getEditionAudio(item.sections);
        final boolean hasAudio = !audio.isEmpty();

        if(hasAudio) {
            editionAudioButton.setOnClickListener((v) -> new AudioEditionBottomSheet(doc.name(), audio).show(item.fragmentManager, ""));
            editionAudioButton.setVisibility(View.VISIBLE);
        }
        else
            editionAudioButton.setVisibility(View.GONE);

        // If any button is visible the container gets 20 units of padding, scaled to display
        // density, on the left, right and bottom. Otherwise the whole container is removed.
        if(canBuyIssue || canSubscribe || hasAudio) {
            int padding = (int)PPTheme.currentTheme().scaleToDisplayDensity(20);
            buttonContainer.setPadding(padding, 0, padding, padding);
            buttonContainer.setVisibility(View.VISIBLE);
        }
        else
            buttonContainer.setVisibility(View.GONE);
    }
}
