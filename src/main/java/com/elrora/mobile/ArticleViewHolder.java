/*
 * Inflates and binds one article row of the contents list, in either the feature layout or the
 * plain one. Theme colours and text styles are applied once in the constructor. bindData runs on
 * every reuse of the holder and resets the tag, texts, image size and visibility, audio button and
 * selection highlight. Clicks leave through the RecyclerViewDelegate and the audio callback that
 * the adapter passes in.
 */
package com.elrora.mobile;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altero.pugpig.net.datasource.PPUniquePageToken;
import com.altero.pugpig.ui.PPTheme;
import com.altero.pugpig.ui.Size;
import com.altero.pugpig.ui.tableofcontents.RecyclerViewDelegate;
import com.altero.pugpig.util.RunnableWith;
import com.altero.pugpigaudio.domain.AudioItem;

import java.util.ArrayList;

class ArticleViewHolder extends RecyclerView.ViewHolder {
    final View container;
    final ImageView image;
    final TextView subsection;
    final TextView title;
    final ImageView audio;
    final PPTheme theme;
    final boolean isFeature;
    RunnableWith<ArrayList<AudioItem>> onAudioClicked;
    RecyclerViewDelegate recyclerViewDelegate;

    public ArticleViewHolder(RecyclerViewDelegate recyclerViewDelegate, RunnableWith<ArrayList<AudioItem>> onAudioClicked, ViewGroup parent, boolean isFeature) {
        // isFeature is fixed per holder because it picks the inflated layout. attachToRoot is
        // false because RecyclerView adds the view itself.
        super(LayoutInflater.from(parent.getContext())
                .inflate(isFeature ? R.layout.article_feature : R.layout.article, parent, false));

        this.isFeature = isFeature;
        this.recyclerViewDelegate = recyclerViewDelegate;
        this.onAudioClicked = onAudioClicked;

        container = itemView.findViewById(R.id.container);
        subsection = itemView.findViewById(R.id.subsection);
        title = itemView.findViewById(R.id.title);
        image = itemView.findViewById(R.id.image);
        audio = itemView.findViewById(R.id.audio);
        theme = PPTheme.currentTheme();

        int backgroundColor = theme.colorForKey(Utils.themeNameForArticlesElement("BackgroundColor"));
        itemView.setBackgroundColor(backgroundColor);
        theme.styleTextViewWithName(title, Utils.themeNameForArticlesCellElement("Title"), 18, backgroundColor);
        theme.styleTextViewWithName(subsection, Utils.themeNameForArticlesCellElement("Subsection"), 18, backgroundColor);
    }

    public void bindData(AdapterItem.ArticleItem item, boolean isSelected) {
        // The page token is stored as the view's tag, and the click listener reads it back at
        // click time. A recycled row therefore opens the article it currently shows.
        itemView.setTag(item.article.token());
        itemView.setOnClickListener(itemView -> recyclerViewDelegate.contentsItemClicked((PPUniquePageToken) itemView.getTag()));
        subsection.setText(item.subSection);
        subsection.setTextColor(item.article.getColour());
        title.setText(item.article.title());

        int imageHeight;
        if(item.article.imageUrl() != null) {
            // Phones lose 50dp. A feature row on a phone is 400 - 50 = 350dp, and a plain row on a
            // tablet is 200dp. The same value is requested for both image width and height.
            imageHeight = (int)PPTheme.dpToPixels((isFeature ? 400 : 200) - ((PPTheme.isPhone() ? 50 : 0)));
            Size requestedSize = new Size(imageHeight, imageHeight);
            recyclerViewDelegate.loadImageViewForPageNumber(image, item.article.pageNumber(), requestedSize);
            image.setVisibility(View.VISIBLE);
        }
        else {
            // Rows without an image hide the image view and shrink to a fixed 100dp.
            imageHeight = (int)PPTheme.dpToPixels(100);
            image.setVisibility(View.GONE);
        }

        // The height is written on every bind because holders are reused, so a row must not keep
        // the height of the article it showed before.
        container.getLayoutParams().height = imageHeight;
        final ArrayList<AudioItem> audioItems = item.article.getAudioItems();

        // The audio button appears only when the article has audio items, and its click hands that
        // same list to the adapter's callback.
        if(audioItems.size() > 0) {
            audio.setVisibility(View.VISIBLE);
            audio.setOnClickListener(v -> onAudioClicked.run(audioItems));
        }
        else
            audio.setVisibility(View.GONE);

        // Unselected rows are set back to white so that a reused holder drops an earlier selection
        // highlight.
        container.setBackgroundColor(isSelected ?
                theme.colorForKey(Utils.themeNameForArticlesCellElement("SelectedBackgroundColor")) : Color.WHITE);
    }
}
