/*
 * A titled, ordered group of ToCArticle. Its audio accessor concatenates every article's audio
 * items, in article order, into a new list on each call.
 */
package com.elrora.mobile;

import com.altero.pugpigaudio.domain.AudioItem;

import java.util.ArrayList;

public class ToCArticleCollection {
    private final String title;
    private final ArrayList<ToCArticle> articles;

    public ToCArticleCollection(String title, ArrayList<ToCArticle> articles) {
        this.title = title;
        this.articles = articles;
    }

    public ArrayList<ToCArticle> getArticles() {
        return articles;
    }

    public ArrayList<AudioItem> getAudioItems() {
        ArrayList<AudioItem> items = new ArrayList<>();

        for (ToCArticle article : articles) {
            items.addAll(article.getAudioItems());
        }

        return items;
    }

    public String getTitle() {
        return title;
    }
}
