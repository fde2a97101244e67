/*
 * Settings screen whose "my account" category shows either a login entry or the signed-in user's
 * name, depending on subscriber status. Logging in reads the credentials saved by the login
 * dialog, checks the email, and sends them to pugpigAuth behind a progress dialog. The completion
 * shows a result alert, logs an analytics event and rebuilds the category. Tapping the user name
 * asks to sign out. An auth-change notification also rebuilds the category, and the observer is
 * removed in onDestroy.
 */
package com.elrora.mobile.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.altero.pugpig.app.Application;
import com.altero.pugpig.net.auth.AuthError;
import com.altero.pugpig.net.auth.PugpigAuthorisation;
import com.altero.pugpig.ui.AlertView;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.pugpig.util.StringUtils;
import com.elrora.mobile.AppDelegate;
import com.elrora.mobile.R;
import com.elrora.mobile.Utils;
import com.elrora.mobile.sherlock.SherlockPreferenceViewController;
import com.elrora.mobile.tracking.Analytics;

import java.util.Hashtable;

public class SettingsActivity extends SherlockPreferenceViewController {

    /**
     * Both preferences are kept in fields because toggleLoginPrefCategory removes them from the
     * category and adds them back, and findPreference cannot find a detached one.
     */
    Preference loginPref;
    Preference usernamePref;
    /**
     * A new dialog is created for each login attempt, and onLoginCompletion dismisses it.
     */
    private ProgressDialog progressDialog;



    @Override
    public void onStart() {
        super.onStart();

        EasyTracker.getInstance(this).activityStart(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }
    @Override
    public void onDestroy() {
        // Removed before destruction so auth notifications no longer call into this activity.
        NotificationCenter.removeObserver(this);
        super.onDestroy();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home: super.finish();
                break;
        }
        return true;
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


       setContentView(R.layout.loginnote);



        // refreshAuthorisationStatus is looked up by name
        NotificationCenter.addObserver(this, "refreshAuthorisationStatus", "KGAuthChangeNotification", null);


        Analytics.logViewChange("Settings");


        this.addPreferencesFromResource(R.xml.preferences);


        usernamePref = (Preference) findPreference("pref_username");
        loginPref = (Preference) findPreference("pref_login");
        if (usernamePref != null) {
            usernamePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference arg0) {

                    // Sign-out runs only on the positive button, and cancel just closes the
                    // dialog.
                    new AlertDialog.Builder(SettingsActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.logout_title).setMessage(R.string.logout_msg).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((AppDelegate)Application.delegate()).elroraSignOut();
                        }
                    }).setNegativeButton(R.string.cancel, null).show();

                    return true;
                }
            });
        }

        if (loginPref != null) {
            // Fires when the login preference reports a change. The credentials are read from
            // shared preferences under the LoginDialogPreference keys, not from newValue.
            loginPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {


                    SharedPreferences prefs = preference.getSharedPreferences();
                    String username = prefs.getString(LoginDialogPreference.usernamePrefKey, "");
                    String password = prefs.getString(LoginDialogPreference.passwordPrefKey, "");

                    // Rejects a blank username, or one that fails Utils.isEmail after
                    // lower-casing, and shows an alert without sending anything.
                    if (username.trim().length() == 0 || ! Utils.isEmail(username.toLowerCase())) {

                        AlertView alert = new AlertView(
                                StringUtils.getLocalizedString("invalid_mail_title", "Invalid email"),
                                StringUtils.getLocalizedString("invalid_mail_msg", "You must provide a valid email address"),
                                null, StringUtils.getLocalizedString("pugpig_button_ok", "OK"), null);
                        alert.show();

                    } else {

                        // The auth call reads the credentials under the keys "email" and "passwd".
                        Dictionary credentialsDictionary = new Dictionary();
                        credentialsDictionary.setObject(username, "email");
                        credentialsDictionary.setObject(password, "passwd");

                        progressDialog = new ProgressDialog(SettingsActivity.this);
                        progressDialog.setMessage(SettingsActivity.this.getString(R.string.please_wait));
                        // Not cancelable, so the dialog stays until the login callback dismisses
                        // it.
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                        getAppDelegate().pugpigAuth.loginWithSubscriberData(credentialsDictionary, new PugpigAuthorisation.PugpigAuthorisationLoginCompletionHandler() {
                            @Override
                            public void run(AuthError error) {
                                onLoginCompletion(error);
                            }
                        });

                    }

                     // Returning false tells the Preference not to save newValue as its own value.
                     return false;
                }

            });
        }

        // Sets up the category for the current status as soon as the screen is created.
        toggleLoginPrefCategory(getAppDelegate().isElroraSubscriber());
    }

    private AppDelegate getAppDelegate() {
        return ((AppDelegate)Application.delegate());

    }

    /**
     * Re-reads subscriber status and rebuilds the account category.
     */
    private void refreshAuthorisationStatus() {
        toggleLoginPrefCategory(getAppDelegate().isElroraSubscriber());
    }
    /**
     * Clears the category and adds back exactly one entry. When signed in, the username entry's
     * title is set to the current user.
     */
    private void  toggleLoginPrefCategory(boolean logged) {
        PreferenceCategory parentCategory = (PreferenceCategory) findPreference("pref_key_my_account");
        parentCategory.removeAll();

        if (logged) {
            parentCategory.addPreference(usernamePref);
            usernamePref.setTitle(getAppDelegate().getCurrentElroraUser());
        } else {
            parentCategory.addPreference(loginPref);
        }
    }


    /**
     * Success is judged by subscriber status, not only by error. An error shows a failure alert.
     * No error with subscriber status shows a thank-you alert. No error without subscriber status
     * shows no alert and logs an empty event.
     */
    private void onLoginCompletion(Exception error) {

        Hashtable<String, Object> contextData = new Hashtable<String, Object>();

        boolean success = ((AppDelegate) Application.delegate()).isElroraSubscriber();

        // Dismissed only if still showing.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Starts empty so the length checks below work when the auth object has no subscription
        // message.
        String subscriptionMessage = "";
        if (getAppDelegate().getPugpigAuth().subscriptionMessage() != null)  subscriptionMessage =  getAppDelegate().getPugpigAuth().subscriptionMessage();


        if (error != null) {  //failed

            String msg = getString(R.string.sorry);  //always show the same title
            // The server's subscription message is shown when present, otherwise the default login
            // error text.
            String title = (subscriptionMessage.length() > 0)? subscriptionMessage : this.getResources().getString(R.string.defaultLoginErrorMsg);
            AlertView alert = new AlertView(msg, title, null, StringUtils.getLocalizedString("pugpig_button_ok", "OK"), null);
            alert.show();

            contextData.put("ChromeEventType", "Login Failed");

        } else if (success)  {
            String title =  (subscriptionMessage.length() > 0)? subscriptionMessage : this.getResources().getString(R.string.defaultLoginMsg);
            String msg = getString(R.string.thank_you);
            AlertView alert = new AlertView(msg, title, null, StringUtils.getLocalizedString("pugpig_button_ok", "OK"), null);
            alert.show();
            contextData.put("ChromeEventType", "Login Succeeded");

        }

        // This is logged on every completion, even when contextData has no event type.
        Analytics.logChromeEvent("Subscriptions", contextData);
        // Rebuilds the category from the same subscriber check used above.
        toggleLoginPrefCategory(success);

    }

    /**
     * Turns codes -5 to -1 into fixed user-facing text, for example -2 gives the network-failure
     * message. Any other code gives null.
     */
    public static String getErrMessage(int errorCode) {
        String errMessage;
        switch (errorCode) {
            case  -5: errMessage = "You code is valid but is not linked to a valid subscription. Contact Example Magazine for assistance.";
                break;
            case -4: errMessage = "Our records indicate that your subscription has either expired or does not exist. Please contact customer service at support@service.example  or 1-800-555-0100 to get further details.";
                break;
            case -3: errMessage = "The request to the subscription system was cancelled, either by the recipient or the app.";
                break;
            case -2: errMessage = "Network failure. Please check your connection and try again.";
                break;
            case -1: errMessage = "Your login was unsuccessful, verify your subscriber details and try again.";
                break;
            default:  errMessage = null;
                break;
        }
        return errMessage;
    }

}
