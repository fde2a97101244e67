package com.altero.pugpig.ui;

import android.app.Activity;
import android.app.AlertDialog;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.util.Selectors;

/**
 * A message with up to two buttons, shown over the top Activity. The delegate, when given, is
 * told which button was pressed through alertViewClickedButtonAtIndex(AlertView, int) (0 for the
 * cancel button, 1 for the other).
 */
public class AlertView {
    private final String title;
    private final String message;
    private final Object delegate;
    private final String cancelButtonTitle;
    private final String otherButtonTitle;

    public AlertView(String title, String message, Object delegate, String cancelButtonTitle, String otherButtonTitle) {
        this.title = title;
        this.message = message;
        this.delegate = delegate;
        this.cancelButtonTitle = cancelButtonTitle;
        this.otherButtonTitle = otherButtonTitle;
    }

    /**
     * Does nothing while no Activity is showing.
     */
    public void show() {
        Activity activity = Application.topActivity();
        if (activity == null || activity.isFinishing()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message);
        if (cancelButtonTitle != null) {
            builder.setNegativeButton(cancelButtonTitle, (dialog, which) -> clicked(0));
        }
        if (otherButtonTitle != null) {
            builder.setPositiveButton(otherButtonTitle, (dialog, which) -> clicked(1));
        }
        builder.show();
    }

    private void clicked(int index) {
        if (delegate != null) {
            Selectors.perform(delegate, "alertViewClickedButtonAtIndex", this, index);
        }
    }
}
