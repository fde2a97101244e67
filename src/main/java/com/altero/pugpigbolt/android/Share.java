package com.altero.pugpigbolt.android;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

/**
 * Hands links and files to the system share sheet. The app's name is the share subject when no
 * title is given, and titles the chooser.
 */
public class Share {

    private final Context context;
    private final String appName;

    public Share(Context context, String appName) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * The intent that shares a link: the text is "title\nurl" (or just the url), the subject the
     * title or else the app name.
     */
    public Intent shareUrlIntent(@Nullable String title, String url) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, TextUtils.isEmpty(title) ? appName : title);
        send.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(title) ? url : title + "\n" + url);
        if (!TextUtils.isEmpty(title)) {
            send.putExtra(Intent.EXTRA_TITLE, title);
        }
        return chooser(send);
    }

    /** Shares a link from {@code from} (an Activity, or any context, which then starts a new task). */
    public void shareUrl(Context from, @Nullable String title, String url) {
        start(from, shareUrlIntent(title, url));
    }

    /** Shares a file given as a content URI, with read access granted to the receiving app. */
    public void shareFile(Context from, Uri contentUri, String mimeType, @Nullable String subject) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(mimeType);
        send.putExtra(Intent.EXTRA_STREAM, contentUri);
        send.putExtra(Intent.EXTRA_SUBJECT, TextUtils.isEmpty(subject) ? appName : subject);
        send.setClipData(ClipData.newRawUri(subject, contentUri));
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(from, chooser(send));
    }

    private Intent chooser(Intent send) {
        Intent chooser = Intent.createChooser(send, appName);
        chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return chooser;
    }

    private void start(Context from, Intent intent) {
        Context c = from != null ? from : context;
        if (!(c instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        c.startActivity(intent);
    }
}
