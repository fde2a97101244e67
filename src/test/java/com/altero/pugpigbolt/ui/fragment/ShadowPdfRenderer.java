package com.altero.pugpigbolt.ui.fragment;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for android.graphics.pdf.PdfRenderer, whose native PDF library Robolectric lacks: it
 * opens the document, counts one page for each /MediaBox entry of the file (in file order, each
 * page carrying its own, as the stand-in server's PDFs do) and takes the page's size in points
 * from it. A page renders as a plain white fill with a one-pixel grey border over the area the
 * transform maps it to; none of the page's content is drawn.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[\\s*([-.\\d]+)\\s+([-.\\d]+)\\s+([-.\\d]+)\\s+([-.\\d]+)\\s*]");
    public static final int BORDER = Color.GRAY;

    @RealObject
    private PdfRenderer realRenderer;
    private final List<int[]> pageSizes = new ArrayList<>();

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // The descriptor stays open: its owner closes it.
        String text = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), ISO_8859_1);
        if (!text.startsWith("%PDF-")) throw new IOException("not a PDF document");
        Matcher box = MEDIA_BOX.matcher(text);
        while (box.find()) {
            pageSizes.add(new int[]{
                    Math.round(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1))),
                    Math.round(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)))});
        }
    }

    @Implementation
    protected int getPageCount() {
        return pageSizes.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        if (index < 0 || index >= pageSizes.size()) throw new IllegalArgumentException("Invalid page index");
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private int width, height;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            int[] size = ((ShadowPdfRenderer) Shadow.extract(renderer)).pageSizes.get(index);
            width = size[0];
            height = size[1];
        }

        @Implementation
        protected int getWidth() {
            return width;
        }

        @Implementation
        protected int getHeight() {
            return height;
        }

        /** As the real one: with no transform the page fills the clip, or the whole bitmap. */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            Rect bounds = new Rect(0, 0, destination.getWidth(), destination.getHeight());
            Rect clip = destClip != null ? destClip : bounds;
            RectF area = new RectF(0, 0, width, height);
            if (transform != null) {
                transform.mapRect(area);
            } else {
                area.set(clip);
            }
            Rect page = new Rect(Math.round(area.left), Math.round(area.top), Math.round(area.right), Math.round(area.bottom));
            Rect drawn = new Rect(page);
            if (!drawn.intersect(clip) || !drawn.intersect(bounds)) return;
            for (int y = drawn.top; y < drawn.bottom; y++) {
                for (int x = drawn.left; x < drawn.right; x++) {
                    boolean edge = x == page.left || y == page.top || x == page.right - 1 || y == page.bottom - 1;
                    destination.setPixel(x, y, edge ? BORDER : Color.WHITE);
                }
            }
        }

        @Implementation
        protected void close() {
        }
    }
}
