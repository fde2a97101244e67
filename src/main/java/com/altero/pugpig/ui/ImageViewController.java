package com.altero.pugpig.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;

import com.altero.pugpig.app.StandardViewController;
import com.altero.pugpig.app.ViewLauncher;
import com.altero.pugpig.util.BitmapUtils;
import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.Dispatch;

import java.net.URL;

/**
 * Shows one image of a page full screen. It is launched with the PagedDocControl and the image's
 * identifier (its URL, possibly encoded, as the image-tap command gives it, or a path relative to
 * the current page). A tap closes it.
 */
public class ImageViewController extends StandardViewController implements ViewLauncher.ArgumentReceiver {
    private PagedDocControl pagedDocControl;
    private String imageID;
    private ImageView imageView;

    @Override
    public void setLaunchArguments(Object[] arguments) {
        pagedDocControl = arguments.length > 0 && arguments[0] instanceof PagedDocControl ? (PagedDocControl) arguments[0] : null;
        imageID = arguments.length > 1 && arguments[1] != null ? arguments[1].toString() : null;
        load();
    }

    @Override
    public void viewDidLoad() {
        super.viewDidLoad();
        imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(v -> dismissViewController());
        setContentView(imageView);
    }

    /**
     * The image's URL: the identifier itself when absolute, else resolved against the current page.
     */
    public URL imageURL() {
        if (imageID == null) return null;
        String decoded = Uri.decode(imageID);
        try {
            return new URL(decoded);
        } catch (Exception notAbsolute) {
            if (pagedDocControl == null || pagedDocControl.dataSource() == null) return null;
            URL page = pagedDocControl.dataSource().urlForPageNumber(pagedDocControl.pageNumber());
            try {
                return page == null ? null : new URL(page, decoded);
            } catch (Exception e) {
                return null;
            }
        }
    }

    private void load() {
        final URL url = imageURL();
        if (url == null || imageView == null) return;
        new Thread(() -> {
            final Bitmap bitmap = BitmapUtils.decodeByteArray(DataUtils.dataWithContentsOfURL(url));
            Dispatch.performOnMainThread(() -> {
                if (imageView != null) imageView.setImageBitmap(bitmap);
            });
        }).start();
    }
}
