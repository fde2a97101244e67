/*
 * An article in the table of contents that also carries an image URL, a colour and its list of
 * audio items, all set once at construction.
 */
package com.elrora.mobile;

import com.altero.pugpig.net.datasource.PPUniquePageToken;
import com.altero.pugpig.ui.tableofcontents.Article;
import com.altero.pugpigaudio.domain.AudioItem;

import java.net.URL;
import java.util.ArrayList;

public class ToCArticle extends Article {
    private final ArrayList<AudioItem> audioItems;
    /**
     * ToCSection fills this with the result of its text colour lookup, not with a background
     * colour.
     */
    private final int colour;

    public ToCArticle(String title, String summary, String author, int originalIndex, String category, URL url, int originalPageNumber, PPUniquePageToken token, URL imageURL, int colour, ArrayList<AudioItem> audioItems) {
        super(title, summary, author, originalIndex, category, url, originalPageNumber, token);

        setImageUrl(imageURL);
        this.colour = colour;
        this.audioItems = audioItems;
    }

    public ArrayList<AudioItem> getAudioItems() {
        return audioItems;
    }

    public int getColour() {
        return colour;
    }
}
