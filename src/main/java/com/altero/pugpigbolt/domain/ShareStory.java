package com.altero.pugpigbolt.domain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.altero.pugpigbolt.App;

/**
 * Shares a story through the system share sheet: its title as the subject and its share URL (or,
 * without one, its absolute URL) as the text.
 */
public class ShareStory {

    public boolean shareItem(Story story) {
        return shareItem(story, "button");
    }

    /**
     * @param method how the share was started ("button", "screenshot"), reported to analytics
     * @return false when the story has nothing to share
     */
    public boolean shareItem(Story story, String method) {
        if (story == null) return false;
        String link = story.getShareUrl();
        if (TextUtils.isEmpty(link)) link = story.getAbsoluteUrl();
        if (TextUtils.isEmpty(link)) return false;

        String title = story.getTitle();
        App.getAnalytics().trackShareOpened(story.getFeedId(), story, null, method);

        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(title) ? link : title + "\n" + link);
        if (!TextUtils.isEmpty(title)) send.putExtra(Intent.EXTRA_SUBJECT, title);

        Intent chooser = Intent.createChooser(send, title);
        Activity activity = App.foregroundActivity();
        Context context = activity != null ? activity : App.getContext();
        if (activity == null) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
        App.getAnalytics().trackShare(story.getFeedId(), story, null, "system");
        return true;
    }
}
