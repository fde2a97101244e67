/*
 * Builds a chooser around an e-mail send Intent from the page's title and link, with missing
 * values replaced by empty strings.
 */
package com.altero.pugpig.sharing;

import android.content.Intent;

import com.altero.pugpig.ui.PagedDocControlEx;

/**
 * Shares the page by e-mail: the title as subject, the link as text.
 */
public class EmailSharing extends SharingService {
    public EmailSharing(PagedDocControlEx pagedDocControl) {
        super(pagedDocControl);
    }

    @Override
    public String name() {
        return "Email";
    }

    @Override
    protected Intent intent(String title, String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, title == null ? "" : title);
        // With no link the body falls back to the title, and with neither it is empty, so this
        // service never returns a null Intent.
        intent.putExtra(Intent.EXTRA_TEXT, link == null ? (title == null ? "" : title) : link);
        return Intent.createChooser(intent, name());
    }
}
