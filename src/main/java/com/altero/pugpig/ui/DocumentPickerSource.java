/*
 * Keeps one view per document in an identity map and reports each view's life to the delegate.
 * setDocuments drives the flow: it drops the views of documents no longer listed, builds views
 * with makeView for new ones, then calls refreshDocuments to fill in covers and names and
 * renderDocuments to announce drawing. makeView builds with the context given to setContext, so
 * that must be set before documents arrive. documentForView maps a tapped subview back to its
 * document by walking up its parents.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.altero.pugpig.net.Document;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Makes and keeps one view per document for a picker, and tells its delegate as views are added,
 * refreshed, drawn and removed. Each view holds, by tag: 1 the cover (a RelativeLayout) holding
 * 2 its image and 6 an activity indicator; 3 the name label; 4 an action button; 5 a progress bar.
 */
public class DocumentPickerSource {
    /**
     * makeView sets these tags and refreshDocuments finds the subviews by them; findViewWithTag
     * compares tags with equals, so the boxed int constants match.
     */
    public static final int TAG_COVER = 1;
    public static final int TAG_COVER_IMAGE = 2;
    public static final int TAG_NAME = 3;
    public static final int TAG_BUTTON = 4;
    public static final int TAG_PROGRESS = 5;
    public static final int TAG_SPINNER = 6;

    private DocumentPickerSourceDelegate delegate;
    private Context context;
    private ArrayList documents;
    private final Map<Document, View> views = new IdentityHashMap<>();

    public Object init() {
        return this;
    }

    public void setDelegate(DocumentPickerSourceDelegate delegate) {
        this.delegate = delegate;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public ArrayList documents() {
        return documents;
    }

    /**
     * Removes the views of documents no longer listed, makes views for new ones, then refreshes
     * and draws them all.
     */
    public void setDocuments(ArrayList newDocuments) {
        // Starts from every document that has a view and takes away those in the new list, leaving
        // the ones to drop; a null list drops them all.
        ArrayList<Document> removed = new ArrayList<>(views.keySet());
        if (newDocuments != null) removed.removeAll(newDocuments);
        for (Document document : removed) {
            View view = views.remove(document);
            if (delegate != null) delegate.documentPickerSourceDidRemoveDocument(this, document, view);
        }
        // Keeps a copy, so later changes to the caller's list don't change the order
        // refreshDocuments and renderDocuments use.
        documents = newDocuments == null ? null : new ArrayList(newDocuments);
        // A null list means still loading: the old views are already gone, and nothing is made,
        // refreshed or drawn.
        if (documents == null) return;
        for (Object item : documents) {
            Document document = (Document) item;
            // A document already shown keeps its view, so the delegate hears of added controls
            // once per document.
            if (!views.containsKey(document)) {
                View view = makeView(document);
                views.put(document, view);
                if (delegate != null) delegate.documentPickerSourceDidAddControlsForDocument(this, document, view);
            }
        }
        refreshDocuments();
        renderDocuments();
    }

    private View makeView(Document document) {
        // The spinner starts GONE and sits centred in the cover, over the image, which fills the
        // cover.
        RelativeLayout view = new RelativeLayout(context);
        RelativeLayout cover = new RelativeLayout(context);
        cover.setTag(TAG_COVER);
        ImageView coverImage = new ImageView(context);
        coverImage.setTag(TAG_COVER_IMAGE);
        coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        cover.addView(coverImage, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ActivityIndicatorView spinner = new ActivityIndicatorView(context);
        spinner.setTag(TAG_SPINNER);
        spinner.setVisibility(View.GONE);
        RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        cover.addView(spinner, spinnerParams);
        view.addView(cover);
        Label name = new Label(context);
        name.setTag(TAG_NAME);
        name.setMaxLines(1);
        view.addView(name);
        Button button = new Button(context);
        button.setTag(TAG_BUTTON);
        view.addView(button);
        ProgressView progress = new ProgressView(context);
        progress.setTag(TAG_PROGRESS);
        view.addView(progress);
        return view;
    }

    /**
     * The document whose view holds view (or is view), or null.
     */
    public Document documentForView(View view) {
        View current = view;
        // Checks each level against every kept view, then moves to the parent, so a tap on a
        // button inside a document's view still finds that document; the walk ends at a parent
        // that is not a View.
        while (current != null) {
            for (Map.Entry<Document, View> entry : views.entrySet()) {
                if (entry.getValue() == current) return entry.getKey();
            }
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        return null;
    }

    public View viewForDocument(Document document) {
        return views.get(document);
    }

    /**
     * Puts each document's cover and name in its view, then tells the delegate, in list order.
     */
    public void refreshDocuments() {
        if (documents == null) return;
        // Iterates a copy, so list changes made from delegate callbacks don't break this loop.
        for (Object item : new ArrayList(documents)) {
            Document document = (Document) item;
            View view = views.get(document);
            if (view == null) continue;
            ImageView coverImage = (ImageView) view.findViewWithTag(TAG_COVER_IMAGE);
            Bitmap cover = document.coverImage();
            // Without a cover yet, the image keeps what it had and the spinner shows; once a cover
            // bitmap exists it is set and the spinner hides.
            if (coverImage != null && cover != null) coverImage.setImageBitmap(cover);
            View spinner = view.findViewWithTag(TAG_SPINNER);
            if (spinner != null) spinner.setVisibility(cover == null ? View.VISIBLE : View.GONE);
            Object name = view.findViewWithTag(TAG_NAME);
            if (name instanceof Label) ((Label) name).setText(document.name());
            if (delegate != null) delegate.documentPickerSourceDidRefreshDocument(this, document, view);
        }
    }

    /**
     * Tells the delegate each view is about to be drawn, in list order.
     */
    public void renderDocuments() {
        // Nothing to announce without a delegate, unlike refreshDocuments, which still fills the
        // views in.
        if (documents == null || delegate == null) return;
        for (Object item : new ArrayList(documents)) {
            Document document = (Document) item;
            View view = views.get(document);
            if (view != null) delegate.documentPickerSourceWillRenderDocument(this, document, view);
        }
    }
}
