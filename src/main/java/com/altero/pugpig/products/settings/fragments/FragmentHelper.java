/*
 * Maps a settings or account item ID to its page. The in-app purchases and user-details IDs get
 * their own fragments; any other ID, including an unknown one, gets a DetailFragment that receives
 * the ID as an argument.
 */
package com.altero.pugpig.products.settings.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.altero.pugpig.products.settings.DetailFragment;

/**
 * The Fragment of a settings or account item.
 */
public class FragmentHelper {
    public static Fragment createFragment(String itemId) {
        if ("account_inapp_purchases".equals(itemId)) {
            return new AccountPurchasesFragment();
        }
        if ("account_capture_user_details".equals(itemId)) {
            return new SettingsUserDetailsFragment();
        }
        DetailFragment fragment = new DetailFragment();
        Bundle arguments = new Bundle();
        arguments.putString(DetailFragment.ARG_ITEM_ID, itemId);
        fragment.setArguments(arguments);
        return fragment;
    }
}
