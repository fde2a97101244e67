package com.altero.pugpig.products.settings;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.view.View;

import com.altero.pugpig.app.PPAppUtils;
import com.altero.pugpig.net.PPAnalyticsManager;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.products.settings.fragments.FragmentHelper;
import com.altero.pugpig.ui.PPTheme;
import com.altero.pugpig.ui.toolbar.PPToolbar;
import com.altero.pugpig.ui.toolbar.PPToolbarDelegate;
import com.altero.pugpig.util.PPWindowUtils;

/**
 * An activity showing a single settings item detail screen.
 * It is mostly just a 'shell' activity hosting the fragment
 * created for the requested item.
 */
public class DetailActivity extends FragmentActivity {

    private PPToolbar _toolbar;
    private View _container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // App state is initialised before super.onCreate, so it is already in place when the
        // framework restores any saved fragments.
        PPAppUtils.initialiseFromActivity(this);
        super.onCreate(savedInstanceState);
        PPTheme.currentTheme().setOrientation(this, "Settings.LockOrientation");

        // finish() does not return early: the rest of onCreate still runs and sets the layout, but
        // the restored screen closes instead of showing a second copy of the fragment.
        if (savedInstanceState != null) {
            //Remove all fragments if the activity was re-created for some reason
            //to avoid having duplicate fragments created on screen
            finish();
        }

        setContentView(R.layout.settings_detail);
        _container = findViewById(R.id.container);

        // savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity
        // (e.g. when rotating the screen from portrait to landscape).
        // In this case, the fragment will automatically be re-added
        // to its container so we don't need to manually add it.
        if (savedInstanceState == null) {
            // The screen's content comes entirely from the "item_id" extra, and it is added only
            // on a fresh start.
            Fragment fragment = FragmentHelper.createFragment(getIntent().getStringExtra("item_id"));
            getSupportFragmentManager().beginTransaction()
                              .add(R.id.settings_detail_container, fragment)
                              .commit();
        }

        PPTheme theme = PPTheme.currentTheme();
        View container = findViewById(R.id.settings_detail_container);
        if (container != null) {
            container.setBackgroundColor(theme.settingsBackgroundColor());
            container.getRootView().setBackgroundColor(theme.settingsBackgroundColor());
        }

        _toolbar = (PPToolbar)findViewById(R.id.settings_toolbar);
        // "Title" is optional; without it the toolbar keeps its default title.
        if (getIntent().getExtras().containsKey("Title")) {
            _toolbar.setTitle(getIntent().getExtras().getString("Title"));
        }
        if (_toolbar != null) {
            // On tablets the toolbar is hidden, so the back handler below is installed only on
            // phones.
            if (theme.isTablet()) {
                _toolbar.setVisibility(View.GONE);
            } else {
                _toolbar.setTintColor(theme.settingsTextColor());
                _toolbar.setDelegate(new PPToolbarDelegate() {
                    @Override
                    public boolean handleIconClick(String identifier) {
                        boolean didHandle = false;

                        switch ( identifier ) {
                            case "back":
                                // Before closing, the analytics screen goes back to the name
                                // passed in the "parent_activity" extra.
                                PPAnalyticsManager.sharedInstance().setScreen(getIntent().getExtras().getString("parent_activity"));
                                finish();
                                didHandle = true;
                                break;
                        }

                        // Any identifier other than "back" reports false, so the toolbar can
                        // handle it itself.
                        return didHandle;
                    }
                });
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up always leads to AccountViewController, whichever screen launched this one.
        if (id == android.R.id.home) {
            // This ID represents the Home or Up button. In the case of this
            // activity, the Up button is shown. Use NavUtils to allow users
            // to navigate up one level in the application structure.
            NavUtils.navigateUpTo(this, new Intent(this, AccountViewController.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // This resizes the outer R.id.container, not the fragment container, after an orientation
        // change.
        PPWindowUtils.resizeContainerForSystemBars(_container, newConfig.orientation);
    }

    public PPToolbar toolbar() { return _toolbar; }
}
