/*
 * Collects sharing services in the order added and, on share, lists their names in a dialog over
 * the current top activity. Picking one runs that service's share with the same activity.
 */
package com.altero.pugpig.sharing;

import android.app.Activity;
import android.app.AlertDialog;

import com.altero.pugpig.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers the user a choice of sharing services, under a title, over the top screen.
 */
public class ShareManager {
    private final String title;
    private final List<SharingService> services = new ArrayList<>();

    public ShareManager(String title) {
        this.title = title;
    }

    public void addSharingService(SharingService service) {
        if (service != null) services.add(service);
    }

    public void share() {
        final Activity activity = Application.topActivity();
        // Nothing is shown when no activity is on top or no services were added; null services
        // were already skipped when adding.
        if (activity == null || services.isEmpty()) return;
        String[] names = new String[services.size()];
        for (int i = 0; i < names.length; i++) names[i] = services.get(i).name();
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(names, (dialog, which) -> services.get(which).share(activity))
                .show();
    }
}
