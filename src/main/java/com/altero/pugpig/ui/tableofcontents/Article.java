/*
 * An immutable record of one table-of-contents entry, filled in by a single constructor call; the
 * image URL is the only field that can change afterwards. The getters hand back the stored
 * references directly, and the token has the same type that
 * RecyclerViewDelegate.contentsItemClicked receives.
 */
package com.altero.pugpig.ui.tableofcontents;

import com.altero.pugpig.net.datasource.PPUniquePageToken;

import java.net.URL;

/**
 * An article listed in a table of contents.
 */
public class Article {
    private final String title;
    private final String summary;
    private final String author;
    private final int originalIndex;
    private final String category;
    private final URL url;
    private final int pageNumber;
    private final PPUniquePageToken token;
    /**
     * The constructor never sets this, so it stays null until setImageUrl is called, and callers
     * of imageUrl() must cope with null.
     */
    private URL imageUrl;

    public Article(String title, String summary, String author, int originalIndex, String category, URL url, int pageNumber, PPUniquePageToken token) {
        this.title = title;
        this.summary = summary;
        this.author = author;
        this.originalIndex = originalIndex;
        this.category = category;
        this.url = url;
        this.pageNumber = pageNumber;
        this.token = token;
    }

    public String title() { return title; }
    public String summary() { return summary; }
    public String author() { return author; }
    public int originalIndex() { return originalIndex; }
    public String category() { return category; }
    public URL url() { return url; }
    public int pageNumber() { return pageNumber; }
    public PPUniquePageToken token() { return token; }
    public URL imageUrl() { return imageUrl; }

    public void setImageUrl(URL imageUrl) {
        this.imageUrl = imageUrl;
    }
}
