/*
 * Builds a confirmation dialog whose title, message and button labels are all localisable strings.
 * Only the positive button has a listener: it logs out through App.getAuth() and then runs the
 * optional callback.
 */
package com.altero.pugpigbolt.ui.util;

import android.app.Activity;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.util.StringUtils;

/**
 * Asks the user to confirm signing out. Confirming signs out of the third-party account and then
 * runs onSignedOut, if given; cancelling does nothing.
 */
public final class LogOutForm {

    private LogOutForm() {}

    public static void show(@Nullable Activity activity, @Nullable Runnable onSignedOut) {
        // With a null or finishing activity no dialog is built, so onSignedOut never runs for a
        // screen that is closing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A null listener on the negative button only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(StringUtils.getLocalisableString(R.string.ui_signout_title))
                .setMessage(StringUtils.getLocalisableString(R.string.ui_signout_message))
                .setNegativeButton(StringUtils.getLocalisableString(R.string.ui_signout_cancel), null)
                .setPositiveButton(StringUtils.getLocalisableString(R.string.ui_signout_confirm), (dialog, which) -> {
                    // Logout comes first, so onSignedOut runs after logout() returns.
                    App.getAuth().logout();
                    if (onSignedOut != null) {
                        onSignedOut.run();
                    }
                })
                .show();
    }
}
