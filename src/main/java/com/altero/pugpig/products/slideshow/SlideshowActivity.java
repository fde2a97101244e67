/*
 * Shows the slideshow_images resource array one image per tap, starting at the first, and
 * dismisses the screen after the last. The image IDs are read once when the view loads, and index
 * is the only position state.
 */
package com.altero.pugpig.products.slideshow;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.widget.ImageView;

import com.altero.pugpig.app.StandardViewController;
import com.altero.pugpig.products.lib.R;

/**
 * The help slideshow: the images of the slideshow_images array one after another; a tap shows the
 * next, and the last one closes it.
 */
public class SlideshowActivity extends StandardViewController {
    private int[] images = new int[0];
    private int index;
    private ImageView imageView;

    @Override
    public void viewDidLoad() {
        super.viewDidLoad();
        TypedArray array = getResources().obtainTypedArray(R.array.slideshow_images);
        images = new int[array.length()];
        for (int i = 0; i < images.length; i++) images[i] = array.getResourceId(i, 0);
        // The TypedArray is recycled once the resource IDs have been copied out of it.
        array.recycle();
        imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(v -> next());
        setContentView(imageView);
        show();
    }

    private void show() {
        // With an empty array the screen dismisses at once. With three images, the third tap makes
        // index 3 and closes it.
        if (index < images.length) imageView.setImageResource(images[index]);
        else dismissViewController();
    }

    private void next() {
        index++;
        show();
    }
}
