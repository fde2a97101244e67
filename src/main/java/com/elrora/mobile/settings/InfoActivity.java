/*
 * Info screen built from the R.xml.info preferences. Each link preference opens a fixed web
 * address through an ACTION_VIEW intent, and the support-email preference opens an email chooser
 * with the address and subject filled in. Screen start and stop are reported to EasyTracker, and
 * the action-bar home button closes the screen.
 */
package com.elrora.mobile.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.elrora.mobile.R;
import com.elrora.mobile.sherlock.SherlockPreferenceViewController;

public class InfoActivity extends SherlockPreferenceViewController {
	@Override
	public void onStart() {
		super.onStart();

		// Paired with activityStop in onStop so the tracker sees when the screen is visible.
		EasyTracker.getInstance(this).activityStart(this);
	}
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Preferences must be loaded before findPreference, or every lookup returns null.
		this.addPreferencesFromResource(R.xml.info);


        // Each key must exist in R.xml.info, since the preferences found here are used without
        // null checks.
        Preference faqPref = findPreference("pref_key_faq");
        Preference emailPref = findPreference("pref_key_support_email");

        Preference aboutPref = findPreference("pref_key_about");
        Preference whoswhoPref = findPreference("pref_key_whoswho");
        Preference privacyPref = findPreference("pref_key_privacy");
        Preference termsPref = findPreference("pref_key_terms");
        Preference advertisePref = findPreference("pref_key_advertise");

        createLinkPref(faqPref, "http://www.publisher.example/androidappfaq");
        createLinkPref(aboutPref, "http://www.publisher.example/info/in430");
        createLinkPref(whoswhoPref, "http://www.publisher.example/people");
        createLinkPref(privacyPref, "http://www.publisher.example/info/in9?full=true");
        createLinkPref(termsPref, "http://www.publisher.example/info/in5?full=true");
        createLinkPref(advertisePref, "http://mediacentre.example/");


        emailPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to apps that handle email.
                // EXTRA_EMAIL needs a String array, and the body starts empty.
                sendIntent.setType("message/rfc822");
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "app@publisher.example" });
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, InfoActivity.this.getString(R.string.sharing_email_subject));
                sendIntent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(sendIntent, "Send mail..."));

                // Returning true marks the click as handled, so no further default handling runs.
                return true;
            }
        });
    }


    /**
     * The link is captured as final so each listener opens its own address.
     */
    private void createLinkPref(Preference pref, final String link) {
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {

                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setData(Uri.parse(link));
                startActivity(sendIntent);

                return true;
            }
        });
    }




	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Shows the up arrow, which arrives as android.R.id.home in onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is acted on, but every item is reported as handled.
		switch(item.getItemId()){
			case android.R.id.home: super.finish();
			break;
		}
		return true;
	}
}
