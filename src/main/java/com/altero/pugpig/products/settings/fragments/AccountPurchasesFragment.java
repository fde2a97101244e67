/*
 * Shows an account settings section about in-app purchases: a store subscription message and, when
 * buying is allowed, a subscribe block whose button starts a subscription purchase. init inflates
 * the layout, fills each label with localized text and theme styling, then calls
 * updateViewForAuthState, which sets every label's visibility from its text and the purchases
 * manager's state. Between onStart and onStop the fragment listens for auth-change notifications
 * so the same refresh runs again when sign-in state changes.
 */
package com.altero.pugpig.products.settings.fragments;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.altero.pugpig.net.auth.PPPurchasesManager;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.ui.PPTheme;
import com.altero.pugpig.util.Notification;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.pugpig.util.PPStringUtils;
import com.altero.pugpig.util.StringUtils;

public class AccountPurchasesFragment extends BaseFragment {
    final PPTheme theme = PPTheme.currentTheme();

    TextView purchasesTitle;
    TextView purchasesCopy;
    TextView buyTitle;
    TextView buyCopy;
    Button buyButton;
    TextView buyFootnote;

    private void onAuthChanged(Notification note) {
        updateViewForAuthState();
    }

    /**
     * Must run only after init has bound the views. Visibility follows text, so labels left unset
     * in init end up hidden. The purchases title needs both its own text and the store message, so
     * a title with no message under it is hidden too.
     */
    private void updateViewForAuthState() {
        purchasesCopy.setText(PPPurchasesManager.sharedManager().storeSubscriptionMessage());
        purchasesTitle.setVisibility(TextUtils.isEmpty(purchasesTitle.getText()) || TextUtils.isEmpty(purchasesCopy.getText()) ? View.GONE: View.VISIBLE);
        purchasesCopy.setVisibility(TextUtils.isEmpty(purchasesCopy.getText()) ? View.GONE: View.VISIBLE);

        // Each buy view is shown only when a subscription can be bought and its own text is
        // non-empty; for example, canBuy true with an empty footnote shows the title, copy and
        // button but hides the footnote.
        boolean canBuy = PPPurchasesManager.sharedManager().canBuySubscription();
        buyTitle.setVisibility(canBuy && !TextUtils.isEmpty(buyTitle.getText()) ? View.VISIBLE: View.GONE);
        buyCopy.setVisibility(canBuy && !TextUtils.isEmpty(buyCopy.getText()) ? View.VISIBLE: View.GONE);
        buyButton.setVisibility(canBuy && !TextUtils.isEmpty(buyButton.getText()) ? View.VISIBLE: View.GONE);
        buyFootnote.setVisibility(canBuy  && !TextUtils.isEmpty(buyFootnote.getText()) ? View.VISIBLE: View.GONE);
    }

    @Override
    protected ViewGroup init(LayoutInflater inflater, ViewGroup container) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.account_inapp_purchases, container, false);

        this.purchasesTitle = root.findViewById(R.id.settings_purchases_title);
        this.purchasesCopy = root.findViewById(R.id.settings_purchases_copy);

        this.buyTitle = root.findViewById(R.id.settings_buy_title);
        this.buyCopy = (TextView) root.findViewById(R.id.pugpig_copy_settings_subscribe);
        this.buyButton = (Button) root.findViewById(R.id.settings_buy_button);
        this.buyFootnote = (TextView) root.findViewById(R.id.pugpig_copy_settings_subscribe_footnote);

        // Read once and passed to most of the styling calls below.
        int backgroundColor = theme.colorForKey("Settings.BackgroundColor");

        String purchasesTitleText = StringUtils.getLocalizedString("pugpig_title_settings_purchases", "Your Purchases");
        // An empty localized value leaves the view unset and unstyled, which later hides it in
        // updateViewForAuthState.
        if (!TextUtils.isEmpty(purchasesTitleText)) {
            purchasesTitle.setText(purchasesTitleText);
            theme.styleTextViewWithName(purchasesTitle, "Settings.Title", 16.0F, backgroundColor);
        }

        theme.styleTextViewWithName(purchasesCopy, "Settings", 16.0F, backgroundColor);

        String buyTitleText = StringUtils.getLocalizedString("pugpig_title_settings_subscribe", "Subscriptions");
        if (!TextUtils.isEmpty(buyTitleText)) {
            PPStringUtils.setHTML(buyTitle, buyTitleText);
            theme.styleTextViewWithName(buyTitle, "Settings.Title", 16.0F, backgroundColor);
        }

        String buyCopyText = StringUtils.getLocalizedString("pugpig_copy_settings_subscribe", "You can purchase an autorenewable subscription directly from the store. This will give you access to all past content as well as every new issue.");
        if (!TextUtils.isEmpty(buyCopyText)) {
            PPStringUtils.setHTML(buyCopy, buyCopyText);
            theme.styleTextViewWithName(buyCopy, "Settings");
        }

        String buyButtonText = StringUtils.getLocalizedString("pugpig_button_settings_subscribe", "Subscribe");
        if (!TextUtils.isEmpty(buyButtonText)) {
            PPStringUtils.setHTML(buyButton, buyButtonText);
            theme.styleButtonWithName(buyButton, "Settings.SubscribeButton", backgroundColor);
            // The click handler is attached only when the button has text; with empty text the
            // button stays hidden anyway, so no unhandled button is shown.
            buyButton.setOnClickListener(v -> PPPurchasesManager.sharedManager().buySubscription());
        }

        // The fallback is empty, so the footnote appears only when a localized value is supplied.
        String footnoteText = StringUtils.getLocalizedString("pugpig_copy_settings_subscribe_footnote", "");
        if (!TextUtils.isEmpty(footnoteText)) {
            buyFootnote.setText(footnoteText);
            theme.styleTextViewWithName(buyFootnote, "Settings");
        }

        // Sets the first visibility before the view is returned, because auth notifications are
        // only observed from onStart onward.
        updateViewForAuthState();

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The observer method is looked up by name
        NotificationCenter.addObserver(this, "updateViewForAuthState", "KGAuthChangeNotification", null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes the registration made in onStart, so no refresh reaches the views while the
        // fragment is stopped.
        NotificationCenter.removeObserver(this, "KGAuthChangeNotification", null);
    }
}
