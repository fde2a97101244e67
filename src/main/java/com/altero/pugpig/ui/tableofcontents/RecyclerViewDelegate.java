package com.altero.pugpig.ui.tableofcontents;

import android.widget.ImageView;

import com.altero.pugpig.net.datasource.PPUniquePageToken;
import com.altero.pugpig.ui.Size;

/**
 * What the rows of a table of contents list ask of their owner.
 */
public interface RecyclerViewDelegate {
    void contentsItemClicked(PPUniquePageToken token);

    /**
     * Shows the picture of the page in imageView, at about size.
     */
    void loadImageViewForPageNumber(ImageView imageView, int pageNumber, Size size);
}
