package com.altero.pugpigbolt.ui.views;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The image is fitted and centred, and image coordinates map through that fit. */
@RunWith(RobolectricTestRunner.class)
public class ZoomableImageViewTest {
    @Test
    public void fittedImageMapsNormalisedPointsToViewPixels() {
        ZoomableImageView view = new ZoomableImageView(RuntimeEnvironment.getApplication());
        view.setImageBitmap(Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);

        // 100x200 fitted into 400x400 is scaled by 2 and centred: 200 wide, starting at x 100.
        assertEquals(2f, view.currentScale(), 0.001f);
        assertEquals(100f, view.currentTranslation().x, 0.001f);
        assertEquals(new Point(100, 0), view.normalizedToPixels(0f, 0f));
        assertEquals(new Point(200, 200), view.normalizedToPixels(0.5f, 0.5f));
        assertEquals(new Point(300, 400), view.normalizedToPixels(1f, 1f));
    }
}
