/*
 * Shows a menu's items as a plain list and opens a DetailActivity for the chosen one, passing its
 * ID, its title and this menu's screen name. Subclasses supply the items and the screen name. The
 * items are built once per screen and reused by the list, by openItem and by Callbacks users. A
 * detail screen that finishes with result 1 closes the menu as well.
 */
package com.altero.pugpig.products.settings;

import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.altero.pugpig.app.StandardViewController;
import com.altero.pugpig.net.PPAnalyticsManager;
import com.altero.pugpig.ui.PPTheme;

import java.util.ArrayList;
import java.util.Map;

/**
 * A list of menu items; choosing one opens its DetailActivity.
 */
public abstract class MenuViewController extends StandardViewController implements Callbacks {
    /**
     * Null until first asked for. After that the same items are kept for this screen's life, so
     * later changes to accounts or config show only on a new screen.
     */
    private MenuOptions menuOptions;

    /**
     * The items this menu offers.
     */
    protected abstract MenuOptions buildMenuOptions();

    /**
     * The analytics screen name of this menu.
     */
    protected abstract String screenName();

    @Override
    public MenuOptions menuOptions() {
        if (menuOptions == null) menuOptions = buildMenuOptions();
        return menuOptions;
    }

    @Override
    public void viewDidLoad() {
        super.viewDidLoad();
        PPTheme theme = PPTheme.currentTheme();
        // IDs and titles are split into parallel lists in the map's insertion order, so a clicked
        // row's position finds its ID.
        final ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        for (Map.Entry<String, String> item : menuOptions().entrySet()) {
            ids.add(item.getKey());
            titles.add(item.getValue());
        }
        ListView list = new ListView(this);
        list.setBackgroundColor(theme.settingsBackgroundColor());
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) -> openItem(ids.get(position)));
        setContentView(list);
    }

    @Override
    public void viewDidAppear() {
        super.viewDidAppear();
        PPAnalyticsManager.sharedInstance().setScreen(screenName());
    }

    protected void openItem(String itemId) {
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra(DetailFragment.ARG_ITEM_ID, itemId);
        intent.putExtra("Title", menuOptions().get(itemId));
        intent.putExtra(DetailFragment.PARENT_ACTIVITY, screenName());
        startActivityForResult(intent, 0);
    }

    /**
     * Detail screens that finish with result 1 (purchase, reset) close the menu too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) finish();
    }
}
