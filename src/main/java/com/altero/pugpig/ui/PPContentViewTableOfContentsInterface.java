package com.altero.pugpig.ui;

import com.altero.pugpig.net.datasource.PPUniquePageToken;

/**
 * The reader screen (an Activity) that a table of contents drives.
 */
public interface PPContentViewTableOfContentsInterface {
    void selectPageWithToken(PPUniquePageToken token);
}
