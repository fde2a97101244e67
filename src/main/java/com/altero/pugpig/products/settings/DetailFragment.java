/*
 * Builds one settings detail pane, chosen by the item id argument: a subscriber login panel, an
 * in-app purchase panel, the general settings panel (text size, night mode, feed reset, help
 * slideshow, version) or a bundled HTML page. onCreate reads the id, and for login panels takes a
 * numeric suffix as itemNumber and registers for reachability changes. onCreateView sends the id
 * to one builder, then restyles the whole built tree with theme colours and fonts. Login panel
 * state always comes from the authorisation at itemNumber in the purchases manager's list:
 * updateSubscriptionControls sets visibility and labels, then reruns afterTextChanged to set the
 * button's enabled state. The WebView is released in onDestroyView and again, if still held, in
 * onDestroy.
 */
package com.altero.pugpig.products.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.net.NetworkReachability;
import com.altero.pugpig.net.PPAnalyticsManager;
import com.altero.pugpig.net.auth.AuthError;
import com.altero.pugpig.net.auth.PPMPugpigAuthorisation;
import com.altero.pugpig.net.auth.PPPurchasesManager;
import com.altero.pugpig.net.auth.PugpigAuthorisation;
import com.altero.pugpig.products.AppDelegate;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.products.slideshow.SlideshowActivity;
import com.altero.pugpig.ui.Font;
import com.altero.pugpig.ui.PPMConfig;
import com.altero.pugpig.ui.PPMSegmentedControl;
import com.altero.pugpig.ui.PPMTheme;
import com.altero.pugpig.ui.Rect;
import com.altero.pugpig.ui.Theme;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Helper;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.pugpig.util.PPMColorUtils;
import com.altero.pugpig.util.PPMNotifications;
import com.altero.pugpig.util.PPMStringUtils;
import com.altero.pugpig.util.PPPDispatchUtils;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.UserDefaults;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fragment is its own TextWatcher for both credential fields; only afterTextChanged does work,
 * and it ignores its argument and recomputes the login button from the current field contents.
 */
public class DetailFragment extends Fragment implements TextWatcher {
    /**
     * The fragment argument representing the item ID that this fragment
     * represents.
     */
    public static final String ARG_ITEM_ID = "item_id";
    public static final String PARENT_ACTIVITY = "parent_activity";

    /**
     * Null until onCreate reads the argument; every panel choice, the observer registration and
     * its removal depend on this id's prefix.
     */
    private String mItemId;
    /**
     * Index into the purchases manager's authorisation list; stays 0 when the id has no
     * colon-separated suffix, e.g. "account_existing_subscribers:2" gives 2, plain
     * "account_existing_subscribers" gives 0.
     */
    private int itemNumber = 0;

    // Existing subscribers panel
    private EditText userID, password;
    /**
     * These login panel views are assigned only by accountSubscriptionsView; for the other panels
     * they stay null.
     */
    private LinearLayout userIDRow, passwordRow;
    private Button login;
    private TextView loginMessage;

    // Textsize
    PPMSegmentedControl _textSize;
    /**
     * Assigned in settingsGeneralView whether or not night mode is enabled, so it is non-null once
     * that panel is built.
     */
    Switch _nightModeSwitch;

    // Web view
    private WebView webView;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public DetailFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The id argument is optional here; without it mItemId stays null and onCreateView returns
        // no view.
        if (getArguments().containsKey(ARG_ITEM_ID)) {
            mItemId = getArguments().getString(ARG_ITEM_ID);
        }
        if (mItemId != null && mItemId.startsWith("account_existing_subscribers")) {
            // The last colon-separated segment is parsed; Integer.parseInt throws
            // NumberFormatException if it is not a decimal integer.
            String[] parts = mItemId.split(":");
            if (parts != null && parts.length > 1)
                itemNumber = Integer.parseInt(parts[parts.length-1]);
            // Registers under the method name updateSubscriptionControls so reachability changes
            // refresh the login controls; onDestroy removes the observer under the same prefix and
            // context conditions.
            if(Application.context() != null)
                NetworkReachability.addObserver(this, "updateSubscriptionControls");
        }

        // Analytics receive the raw item id, including any ":n" suffix.
        PPAnalyticsManager.sharedInstance().setScreenDetail(getActivity(), mItemId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Safe to repeat after onDestroyView, since cleanUpWebView nulls the field and then does
        // nothing.
        cleanUpWebView();
        if(mItemId != null && mItemId.startsWith("account_existing_subscribers") && Application.context() != null)
            NetworkReachability.removeObserver(this);
    }

    @Override
    public void onStop() {
        // Dismisses a soft keyboard left open by the credential fields before the fragment stops.
        hideKeyboard();
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup rootView = null;

        // An id matching none of the four cases leaves rootView null, so no view is returned and
        // no styling runs.
        if (mItemId != null) {

            if (mItemId.startsWith("account_existing_subscribers")) {
                rootView = accountSubscriptionsView(inflater, container);
            } else if ("account_inapp_purchases".equals(mItemId)) {
                rootView = accountPurchasesView(inflater, container);
            } else if ("settings_general".equals(mItemId)) {
                rootView = settingsGeneralView(inflater, container);
            } else if (mItemId.startsWith("settings_webcontent_")) {
                // The text after the prefix picks the asset, e.g. "settings_webcontent_3" gives
                // index 3 and settings_3.html; Integer.valueOf throws NumberFormatException on a
                // non-numeric suffix.
                String index = mItemId.substring("settings_webcontent_".length());
                rootView = settingsWebView(inflater, container,
                        Integer.valueOf(index));
            }
        }

        // Applied after building so every label in the chosen panel picks up theme colours and the
        // settings font.
        if (rootView != null)
            styleSettingsElements(rootView);

        return rootView;
    }

    /* Subscription fragment */
    private ViewGroup accountSubscriptionsView(LayoutInflater inflater, ViewGroup container)
    {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.account_existing_subscribers, container, false);

        userID = (EditText) rootView.findViewById(R.id.userID);
        password = (EditText) rootView.findViewById(R.id.password);

        userIDRow = (LinearLayout) rootView.findViewById(R.id.userIDRow);
        passwordRow = (LinearLayout) rootView.findViewById(R.id.passwordRow);

        login = (Button) rootView.findViewById(R.id.loginButton);
        // The layout's button is only a placeholder: its parent and index are recorded so the
        // themed button can be inserted at the same position.
        ViewGroup parent = (ViewGroup) login.getParent();
        int loginIndex = parent.indexOfChild(login);
        parent.removeView(login);
        // The themed button is 130 by 39 units scaled to the display and uses the primary button
        // background colour.
        login = PPMTheme.currentTheme().buttonWithName("Settings.LoginButton",
                new Rect(0, 0,
                        Theme.currentTheme().scaleToDisplaySize(130),
                        Theme.currentTheme().scaleToDisplaySize(39)),
                PPMTheme.currentTheme().colorForKey("PrimaryButton.BackgroundColor"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int) Theme.currentTheme().scaleToDisplaySize(130),
                (int) Theme.currentTheme().scaleToDisplaySize(39));
        // The top margin is 20 raw pixels and is not scaled like the button size.
        params.setMargins(0,20,0,0);
        login.setLayoutParams(params);
        parent.addView(login, loginIndex);

        loginMessage = (TextView) rootView.findViewById(R.id.loginMessage);

        TextView pugpig_heading_existingsubscriber = (TextView) rootView.findViewById(R.id.pugpig_heading_existingsubscriber);
        // Localized copy falls back to an empty string when no translation exists.
        pugpig_heading_existingsubscriber.setText(PPMStringUtils.getLocalizedCharSequence("pugpig_heading_existingsubscriber", ""));
        TextView pugpig_copy_existingsubscriber = (TextView) rootView.findViewById(R.id.pugpig_copy_existingsubscriber);
        pugpig_copy_existingsubscriber.setText(PPMStringUtils.getLocalizedCharSequence("pugpig_copy_existingsubscriber", ""));

        TextView pugpig_heading_subscriberhelp = (TextView) rootView.findViewById(R.id.pugpig_heading_subscriberhelp);
        pugpig_heading_subscriberhelp.setText(PPMStringUtils.getLocalizedCharSequence("pugpig_heading_subscriberhelp", ""));
        TextView pugpig_copy_subscriberhelp = (TextView) rootView.findViewById(R.id.pugpig_copy_subscriberhelp);
        pugpig_copy_subscriberhelp.setText(PPMStringUtils.getLocalizedCharSequence("pugpig_copy_subscriberhelp", ""));

        login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleLoginClick();
            }
        });

        // Both fields feed afterTextChanged, so typing in either re-evaluates whether login can be
        // pressed.
        userID.addTextChangedListener(this);
        password.addTextChangedListener(this);

        // Sets the initial visibility, labels and enabled state before the view is returned.
        updateSubscriptionControls();

        return rootView;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    /**
     * Also called with null from updateSubscriptionControls; login is null whenever the login
     * panel was not built.
     */
    public void afterTextChanged(Editable s) {

        if (login != null) {
            // get(itemNumber) throws IndexOutOfBoundsException if the list is shorter than the id
            // suffix implies.
            PPMPugpigAuthorisation pugpigAuthorisation = PPPurchasesManager.sharedInstance().pugpigAuths.get(itemNumber);

            // When already subscribed the button acts as log out and needs no input, so it is
            // always enabled.
            if (pugpigAuthorisation.hasPurchasedSubscription()) {
                login.setEnabled(true);
            } else {
                // A non-empty user id is required; a password is also required only when the
                // authorisation declares a password parameter, e.g. user "a" with an empty
                // password and a non-null passwordParameter disables the button.
                boolean enableLogin = (userID != null && userID.getText().length() > 0);

                if (pugpigAuthorisation.passwordParameter != null) {
                    enableLogin &= (password != null && password.getText().length() > 0);
                }

                login.setEnabled(enableLogin);
            }
        }
    }

    private void handleLoginClick() {
        hideKeyboard();

        PPMPugpigAuthorisation pugpigAuthorisation = PPPurchasesManager.sharedInstance().pugpigAuths.get(itemNumber);
        boolean showUserID = pugpigAuthorisation.userIDParameter != null;
        boolean showPassword = pugpigAuthorisation.passwordParameter != null;

        // A subscribed user's press logs out and refreshes the panel at once, with no network
        // round trip.
        if (pugpigAuthorisation.hasPurchasedSubscription()) {
            pugpigAuthorisation.logout();
            updateSubscriptionControls();
            PPAnalyticsManager.sharedInstance().trackLogout();
        } else {
            // The button is hidden and an "Authorising..." message shown until the completion
            // handler calls showLoginResult.
            login.setVisibility(View.GONE);
            loginMessage.setVisibility(View.VISIBLE);
            loginMessage.setText(PPMStringUtils.getLocalizedString("pugpig_button_subscriberauthorising", "Authorising..."));
            // Credentials are keyed by the parameter names the authorisation declares, and only
            // declared fields are sent.
            Dictionary credentials = new Dictionary();
            if (showUserID) {
                credentials.setObject(userID.getText().toString(), pugpigAuthorisation.userIDParameter);
            }
            if (showPassword) {
                credentials.setObject(password.getText().toString(), pugpigAuthorisation.passwordParameter);
            }
            pugpigAuthorisation.loginWithSubscriberData(credentials,
                    new PugpigAuthorisation.PugpigAuthorisationLoginCompletionHandler() {
                        public void run(AuthError error) {
                            showLoginResult(error);
                        }
                    });
        }
    }

    private void showLoginResult(AuthError error) {

        // Refreshing first resets the controls and hides the message, so the result message below
        // is shown on a clean panel.
        updateSubscriptionControls();

        CharSequence msg = null;
        PugpigAuthorisation pugpigAuth = PPPurchasesManager.sharedInstance().pugpigAuths.get(itemNumber);
        PPMStringUtils.getLocalizedString("pugpig_title_authorisation_failed", "Authorisation Failed");
        // A non-empty subscription message from the authorisation takes precedence over any error
        // code.
        if (pugpigAuth.subscriptionMessage() != null && !pugpigAuth.subscriptionMessage().equals("")) {
            msg = pugpigAuth.subscriptionMessage();
        } else if (error == null) {
            msg = null;
        } else if (error.code() == AuthError.SIGN_IN) {
            msg = PPMStringUtils.getLocalizedCharSequence("pugpig_autherror_signin",
                    "There is problem with your credentials.");
        } else if (error.code() == AuthError.NETWORK) {
            msg = PPMStringUtils.getLocalizedCharSequence("pugpig_autherror_networkfailure",
                    "We were unable to connect to the network.");
        } else if (error.code() == AuthError.EXPIRED) {
            msg = PPMStringUtils.getLocalizedCharSequence("pugpig_autherror_subscriptionexpired",
                    "Your subscription has expired.");
        } else if (error.code() == AuthError.NO_INTERNET) {
            msg = PPMStringUtils.getLocalizedCharSequence("pugpig_error_no_internet_connection",
                    "No internet connection available. Please connect to a Wi-Fi or mobile data network.");
        } else if (error.code() == AuthError.UNKNOWN) {
            // For UNKNOWN the error's own message is shown inside a localized template, rendered
            // as HTML; codes not listed here leave msg null.
            msg = error.getLocalizedMessage();
            if (msg == null) {
                msg = PPMStringUtils.getLocalizedCharSequence("pugpig_autherror_unknown",
                        "There was a problem with the authorisation service.");
            } else {
                msg = Html.fromHtml(String.format(PPMStringUtils.getLocalizedString("pugpig_autherror_unknown_detailed",
                        "There was a problem with the authorisation service: %s"), msg));
            }
        }

        // Each completed attempt is tracked once, as a failure with its error or as a login.
        if (error != null)
            PPAnalyticsManager.sharedInstance().trackLoginFailedWithError(error);
        else
            PPAnalyticsManager.sharedInstance().trackLogin();

        // With no message and an active subscription the host activity is closed; with no message
        // and no subscription the refreshed panel stays open.
        if (msg != null) {
            loginMessage.setVisibility(View.VISIBLE);
            loginMessage.setText(msg);
        } else {
            if (pugpigAuth.hasPurchasedSubscription())
                getActivity().finish();
        }
    }

    private void updateSubscriptionControls() {
        PPMPugpigAuthorisation pugpigAuthorisation = PPPurchasesManager.sharedInstance().pugpigAuths.get(itemNumber);
        // A credential row shows only when the network is reachable, the user is not subscribed
        // and the authorisation declares that parameter.
        boolean showUserID = NetworkReachability.isNetworkReachable() && !pugpigAuthorisation.hasPurchasedSubscription() && pugpigAuthorisation.userIDParameter != null;
        boolean showPassword = NetworkReachability.isNetworkReachable() && !pugpigAuthorisation.hasPurchasedSubscription() && pugpigAuthorisation.passwordParameter != null;

        userIDRow.setVisibility(showUserID ? View.VISIBLE : View.GONE);
        passwordRow.setVisibility(showPassword ? View.VISIBLE : View.GONE);
        // Defaults are restored first so that each branch below only needs to change what differs.
        login.setVisibility(View.VISIBLE);
        loginMessage.setVisibility(View.GONE);
        loginMessage.setText("");

        if (pugpigAuthorisation.hasPurchasedSubscription()) {

            login.setText(PPMStringUtils.getLocalizedCharSequence("pugpig_button_subscriberlogout", "Log out"));
        } else {

            // Offline and not subscribed, the button is replaced by the no-connection message; a
            // subscribed user can still log out offline.
            if (!NetworkReachability.isNetworkReachable()) {
                // no network: show a message instead of the login button
                login.setVisibility(View.GONE);
                loginMessage.setVisibility(View.VISIBLE);
                loginMessage.setText(PPMStringUtils.getLocalizedCharSequence("pugpig_error_no_internet_connection", "No internet connection available. Please connect to a Wi-Fi or mobile data network."));
            } else {
                login.setText(PPMStringUtils.getLocalizedCharSequence("pugpig_button_subscriberlogin", "Login"));
            }
        }

        // Recomputes the button's enabled state for the new subscription state without waiting for
        // text input.
        afterTextChanged(null);
    }

    /* Purchases fragment */
    private ViewGroup accountPurchasesView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.account_inapp_purchases, container, false);
        Button purchase = (Button) rootView.findViewById(R.id.purchaseButton);
        ViewGroup parent = (ViewGroup) purchase.getParent();
        int purchaseIndex = parent.indexOfChild(purchase);
        parent.removeView(purchase);
        // Same placeholder swap as the login button, with no top margin.
        purchase = PPMTheme.currentTheme().buttonWithName("Settings.SubscribeButton",
                new Rect(0, 0,
                        Theme.currentTheme().scaleToDisplaySize(130),
                        Theme.currentTheme().scaleToDisplaySize(39)),
                        PPMTheme.currentTheme().colorForKey("PrimaryButton.BackgroundColor"));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int) Theme.currentTheme().scaleToDisplaySize(130),
                (int) Theme.currentTheme().scaleToDisplaySize(39));
        purchase.setLayoutParams(params);

        purchase.setText(PPMStringUtils.getLocalizedCharSequence("pugpig_button_settings_subscribe", "Purchase"));

        parent.addView(purchase, purchaseIndex);

        purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The settings activity is closed before the purchase flow starts.
                dismissSettings();
                PPPurchasesManager.sharedInstance().buySubscription();
            }
        });

        return rootView;
    }

    /**
     * Finishes the host activity with result code 1 for whoever started it.
     */
    private void dismissSettings() {
        Activity activity = getActivity();
        activity.setResult(1);
        activity.finish();
    }

    /* Settings General Fragment */
    PPMSegmentedControl textSize() { return _textSize; }
    void setTextSize(PPMSegmentedControl textSize) { _textSize = textSize; }

    private ViewGroup settingsGeneralView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.settings_general, container, false);

        PPMTheme theme = PPMTheme.currentTheme();
        PPMConfig config = PPMConfig.sharedConfig();

        // Text resize
        View textResizeLabel = rootView.findViewById(R.id.text_resize_label);
        // The control is stored even when hidden, so the field is non-null after this panel is
        // built.
        setTextSize((PPMSegmentedControl)rootView.findViewById(R.id.text_resize));
        if (config.enableTextResize()) {
            textResizeLabel.setVisibility(View.VISIBLE);
            _textSize.setVisibility(View.VISIBLE);


            // Three drawables give items 0 to 2, which textSizeForItem maps to sizes 1.0, 1.5 and
            // 2.0.
            ArrayList<Integer> items = new ArrayList<Integer>();
            items.add(R.drawable.small);
            items.add(R.drawable.medium);
            items.add(R.drawable.large);
            textSize().setItems(items);
            int normalColor = theme.colorForKey("Settings.SegmentedControl.NormalColor");
            // When no normal colour is themed, a readable colour is derived from the settings
            // background.
            if (normalColor == Theme.NO_COLOR) {
                normalColor = PPMColorUtils.textColorForBackgroundColor(theme.colorForKey("Settings.BackgroundColor"));
            }
            int selectionColor = theme.colorForKey("Settings.SegmentedControl.SelectionColor");
            textSize().setNormalColor(normalColor);
            textSize().setHighlightedColor(selectionColor);
            textSize().setSelectedColor(selectionColor);
            // Preselects the item matching the stored font size before the change action is
            // attached.
            textSize().setSelectedItem(itemForCurrentTextSize());
            // Registers textSizeChange by method name on this fragment.
            textSize().addActionForControlEvents(this, "textSizeChange", 2);
        } else {
            textResizeLabel.setVisibility(View.GONE);
            _textSize.setVisibility(View.GONE);
        }

        // Night mode
        View nightModeLabel = rootView.findViewById(R.id.nightmodeLabel);
        _nightModeSwitch = (Switch)rootView.findViewById(R.id.nightmodeSwitch);
        if (config.enableNightMode()) {
            nightModeLabel.setVisibility(View.VISIBLE);
            _nightModeSwitch.setVisibility(View.VISIBLE);

            // The switch starts from the stored "KGNightMode" flag.
            _nightModeSwitch.setChecked(new UserDefaults().boolForKey("KGNightMode"));

            _nightModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The switch is disabled while the handler clears render state, stores the new
                    // value and posts the change notification, then enabled again.
                    buttonView.setEnabled(false);

                    // clear render state
                    DocumentManager.sharedManager().clearRenderState();

                    // Also remember in UserDefaults
                    UserDefaults settings = new UserDefaults();
                    settings.setBool(buttonView.isChecked(), "KGNightMode");
                    // Persists the new flag so the stored value matches what the switch shows.
                    settings.synchronize();

                    // Fire off "Refresh please!"
                    NotificationCenter.postNotification(PPMNotifications.NightModeChange, null);

                    buttonView.setEnabled(true);
                }
            });
        } else {
            nightModeLabel.setVisibility(View.GONE);
            _nightModeSwitch.setVisibility(View.GONE);

        }

        // Feed Reset
        if (config.enableReset()) {
            // The title, copy and button are shown only when reset is enabled in config, otherwise
            // hidden.
            TextView resetTitle = (TextView) rootView.findViewById(R.id.reset_title);
            TextView resetCopy = (TextView) rootView.findViewById(R.id.reset_copy);
            Button resetButton = (Button) rootView.findViewById(R.id.reset_button);
            resetTitle.setVisibility(View.VISIBLE);
            resetCopy.setVisibility(View.VISIBLE);
            resetButton.setVisibility(View.VISIBLE);
            resetTitle.setText(PPMStringUtils.getLocalizedCharSequence("pugpig_title_reset", "Reset Feed"));
            resetCopy.setText(PPMStringUtils.getLocalizedCharSequence("pugpig_copy_reset", ""));
            resetButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    resetButtonPressed();
                }
            });

        } else {
            rootView.findViewById(R.id.reset_title).setVisibility(View.GONE);
            rootView.findViewById(R.id.reset_copy).setVisibility(View.GONE);
            rootView.findViewById(R.id.reset_button).setVisibility(View.GONE);
        }

        // "More help"
        TypedArray images = getResources().obtainTypedArray(R.array.slideshow_images);
        if (images != null && images.length() > 0)
        {
            Button moreHelp = (Button) rootView.findViewById(R.id.more_help);
            moreHelp.setBackgroundResource(R.drawable.border);
            // The cast relies on the border drawable being a shape, so its fill can be set to the
            // settings background colour.
            GradientDrawable background = (GradientDrawable) moreHelp.getBackground();
            background.setColor(theme.settingsBackgroundColor());
            moreHelp.setTextColor(theme.settingsTextColor());
            moreHelp.setVisibility(View.VISIBLE);
            moreHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(Application.context(), SlideshowActivity.class);
                    startActivity(intent);

                }
            });
        }

        // Feedback link
        TextView pugpig_copy_feedback = (TextView) rootView.findViewById(R.id.feedback_copy);
        pugpig_copy_feedback.setText(PPMStringUtils.getLocalizedCharSequence("pugpig_copy_feedback", ""));

        // version string
        String version = "___versionName___";
        try {
            PackageInfo pInfo = Application.context().getPackageManager().getPackageInfo(Application.context().getPackageName(), 0);
            version = pInfo.versionName;
            Integer.toString(pInfo.versionCode);
        } catch ( PackageManager.NameNotFoundException ex ) {
            Helper.Log("Could not get version info: %s", ex.getMessage());
        }
        // A second line with the library version is appended unless config hides it, e.g. "Version
        // 2.1 " alone when hidden.
        String versionText = String.format("Version %s %s", version, !PPMConfig.sharedConfig().hidePoweredByPugpig() ? "\nPowered by Pugpig v." + PPMConfig.versionString() : "");
        TextView textview = (TextView) rootView.findViewById(R.id.version);
        textview.setText(versionText);
        textview.setAlpha(0.6f);

        return rootView;
    }

    /**
     * Called by the text size control: render state is cleared, the new size is stored under
     * "fontSize", tracked with one decimal, e.g. item 1 gives "1.5", then a change notification is
     * posted.
     */
    private void textSizeChange(Object sender) {
        // clear render state
        DocumentManager.sharedManager().clearRenderState();

        float textSize = textSizeForItem(textSize().selectedItem());

        // Also remember in UserDefaults
        UserDefaults settings = new UserDefaults();
        settings.setFloat(textSize, "fontSize");
        settings.synchronize();

        PPAnalyticsManager.sharedInstance().trackTextResize(String.format("%.1f", textSize));

        // Fire off "Refresh please!"
        NotificationCenter.postNotification(PPMNotifications.TextSizeChange, null);
    }

    /**
     * An unset "fontSize" reads 0 and is treated as 1.0; (size - 1) * 2 is truncated and clamped
     * to 0..2, e.g. 1.5 gives 1, 2.0 gives 2, 1.3 gives 0 and 3.0 gives 2.
     */
    private int itemForCurrentTextSize() {
        // Read from UserDefaults
        UserDefaults settings = new UserDefaults();
        float size = settings.floatForKey("fontSize");
        if (size == 0.0) {
            size = 1.0f;
        }

        int item = (int)((size - 1.0f) * 2);
        if (item < 0) {
            item = 0;
        } else if (item > 2) {
            item = 2;
        }

        return item;
    }

    /**
     * Inverse of itemForCurrentTextSize for items 0 to 2: 0 gives 1.0, 1 gives 1.5, 2 gives 2.0.
     */
    private float textSizeForItem(int item) {
        return item * 0.5f + 1.0f;
    }

    /* Web view */
    private ViewGroup settingsWebView(LayoutInflater inflater, ViewGroup container, final int index) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.settings_webcontent, container, false);
        loadWebView(rootView, String.format("file:///android_asset/settings_%d.html", index));
        return rootView;
    }

    private void loadWebView(View rootView, String url) {
        webView = (WebView) rootView.findViewById(R.id.webView);

        // A transparent background lets the themed page colours show; rendering uses a software
        // layer.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        try {
            PPMTheme theme = PPMTheme.currentTheme();
            URL baseURL = new URL(url);
            String baseURLString = null;
            if (baseURL == null) {
                baseURLString = null;
            } else if (baseURL.getProtocol().equals("file") && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                // On older devices, use a schemeless base for file:// urls.
                baseURLString = "file:/" + baseURL.getFile();
            } else {
                baseURLString = baseURL.toString();
            }

            // Null when the asset cannot be read, which leads to the fallback message below.
            StringBuilder html = StringUtils.mutableStringWithContentsOfURL(baseURL);
            if (html != null) {
                // Theme styles are inserted before the first </head>, matched case-insensitively;
                // a page without one loads unstyled.
                Pattern pattern = Pattern.compile("</head>", Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(html);
                if (matcher.find()) {
                    // Masking with 0xFFFFFF drops the alpha byte for the CSS hex colour, e.g.
                    // 0xFF336699 becomes "336699".
                    html.insert(matcher.start(), String.format("<style> body { background: #%06X; color: #%06X; } a { color: #%06X; } </style>",
                            (0xFFFFFF & theme.settingsBackgroundColor()),
                            (0xFFFFFF & theme.settingsTextColor()),
                            (0xFFFFFF & theme.settingsLinkTextColor()))
                    );
                }
            } else {
                html = new StringBuilder(String.format("<div style='background: #FFFFFF; color: #000000;'>Could not find file %s</div>", url));
            }
            // A null MIME type makes the WebView treat the data as text/html; the base URL lets
            // relative links in the asset resolve.
            webView.loadDataWithBaseURL(baseURLString, html.toString(), null, null, null);
        } catch (MalformedURLException e) {
            // On a malformed URL nothing is loaded and the WebView stays empty.
            Helper.Log("ERROR: Settings url malformed: %s", url);
        }
    }

    /**
     * Walks the tree recursively. The EditText check must come before the TextView check because
     * EditText is a TextView, and Buttons are skipped so themed buttons keep their own look. Sizes
     * keep their ratio to a base of 16 scaled units, e.g. a 24px label on a display where 16
     * scales to 16 becomes 1.5 times the settings font size.
     */
    private void styleSettingsElements(ViewGroup container) {
        PPMTheme theme = PPMTheme.currentTheme();
        container.setBackgroundColor(theme.settingsBackgroundColor());

        Font font = theme.fontForKey("Settings.Font");
        int numChildren = container.getChildCount();
        for( int i = 0; i<numChildren; i++) {
            View child = container.getChildAt(i);
            if (child instanceof ViewGroup) {
                styleSettingsElements((ViewGroup)child);
            }
            else
            if (child instanceof EditText) {
                EditText label = (EditText) child;
                int style = 0;
                if (label.getTypeface() != null) {
                    style = label.getTypeface().getStyle();
                }
                float originalFontScale = label.getTextSize() / theme.scaleToDisplaySize(16);
                label.setTypeface(font.typeface, style);
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.size * originalFontScale);

                TransformationMethod m = label.getTransformationMethod();
                // Fields without password masking are forced to a single line.
                if (m == null || !(m instanceof PasswordTransformationMethod)) {
                    label.setSingleLine();
                }
            }
            else
            if (child instanceof TextView && !(child instanceof Button)) {
                TextView label = (TextView) child;
                int style = 0;
                if (label.getTypeface() != null) {
                    style = label.getTypeface().getStyle();
                }
                label.setTextColor(theme.settingsTextColor());
                label.setLinkTextColor(theme.settingsLinkTextColor());
                float originalFontScale = label.getTextSize() / theme.scaleToDisplaySize(16);
                label.setTypeface(font.typeface, style);
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.size * originalFontScale);
            }
        }
    }

    /**
     * Tries the focused view of this fragment's activity first, then falls back to the top view
     * controller's focused view if nothing was hidden.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager)Application.context().getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean didHide = false;
        if (getActivity() != null) {
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                didHide = imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        if (!didHide && Application.topViewController() != null) {
            // The top view controller is cast to Activity to read its current focus.
            View view = ((Activity)Application.topViewController()).getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cleanUpWebView();
    }

    /**
     * Loads a blank page, removes every child of the WebView's parent, destroys the WebView and
     * clears the field so later calls do nothing.
     */
    private void cleanUpWebView() {
        if (webView != null) {
            webView.loadUrl("about:blank");
            ((ViewGroup) webView.getParent()).removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    private void resetButtonPressed() {
        dismissSettings();
        // Settings are dismissed first; "reset" is then called on the app delegate after a delay
        // of 0.1.
        PPPDispatchUtils.performNewSelectorAfterDelay((AppDelegate)Application.delegate(), "reset", null, 0.1f);
    }
}
