package com.altero.pugpigbolt.ui.views;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Renders the first page of a PDF download. The response body is copied to a temporary file that
 * PdfRenderer opens; pageWidth and pageHeight are the page size in points, both 0 when the
 * document cannot be opened. Rendering is serialised, because PdfRenderer renders one page at a
 * time while the base bitmap and the hi-res overlay are drawn on different threads.
 */
public class PdfPageRenderer {
    public final int pageWidth;
    public final int pageHeight;

    private final Object lock = new Object();
    private File file;
    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;
    private PdfRenderer.Page page;

    public PdfPageRenderer(Response response) {
        int width = 0, height = 0;
        try {
            file = File.createTempFile("pdfpage", ".pdf");
            ResponseBody body = response.body();
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[16 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }

            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            if (renderer.getPageCount() > 0) {
                page = renderer.openPage(0);
                width = page.getWidth();
                height = page.getHeight();
            }
        } catch (IOException | RuntimeException | LinkageError e) {
            // An unreadable document leaves a zero size, which callers skip.
            close();
        }
        pageWidth = width;
        pageHeight = height;
    }

    /**
     * Draws the page through the transform, which maps page points to bitmap pixels. Areas the page
     * does not cover keep what the bitmap held.
     */
    public void renderInto(Bitmap bitmap, Matrix transform) {
        synchronized (lock) {
            if (page != null) {
                page.render(bitmap, null, transform, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            }
        }
    }

    /**
     * Draws the whole page scaled into the clip, or into the whole bitmap when the clip is null.
     */
    public void renderInto(Bitmap bitmap, @Nullable Rect clip) {
        synchronized (lock) {
            if (page != null) {
                Matrix transform = null;
                if (clip != null && pageWidth > 0 && pageHeight > 0) {
                    transform = new Matrix();
                    transform.postScale((float) clip.width() / pageWidth, (float) clip.height() / pageHeight);
                    transform.postTranslate(clip.left, clip.top);
                }
                page.render(bitmap, clip, transform, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            }
        }
    }

    /**
     * Closes the document and deletes its temporary file; later renders draw nothing.
     */
    public void onDestroy() {
        close();
    }

    private void close() {
        synchronized (lock) {
            try {
                if (page != null) page.close();
            } catch (RuntimeException ignored) {}
            page = null;
            try {
                if (renderer != null) renderer.close();
            } catch (RuntimeException ignored) {}
            renderer = null;
            try {
                if (descriptor != null) descriptor.close();
            } catch (IOException ignored) {}
            descriptor = null;
            if (file != null) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
                file = null;
            }
        }
    }
}
