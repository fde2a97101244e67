/*
 * Touch events go through onTouchEvent into a pinch detector and a tap/drag detector, which change
 * one shared Matrix. Each zoom or pan then passes through constrain before setImageMatrix shows
 * it. resetToFit rebuilds the matrix and fitScale whenever the drawable or view size changes.
 * beginChange and endChange bracket each gesture with the gestureChanged flag, so the start and
 * end listeners fire once per gesture. setZoomed reports only real changes of the zoomed flag.
 */
package com.altero.pugpigbolt.ui.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that fits its image, then lets the user pinch or double-tap to zoom (up to
 * maxScale times the fitted size) and drag to pan within the image's bounds.
 *
 * currentScale and currentTranslation give the image matrix itself (image pixels to view pixels),
 * so a layer rendered at that scale and offset lines up with the image. Taps are reported in
 * normalised image coordinates (0..1 across the image). While not zoomed, a vertical drag is
 * reported through onScrollChanged and a long one downwards dismisses.
 */
public class ZoomableImageView extends AppCompatImageView {

    public interface OnZoomChanged { void onZoomChanged(boolean zoomed); }
    public interface OnTapped { void onTapped(PointF normalizedPoint); }
    public interface OnScrollChanged { void onScrollChanged(float x, float y); }

    /** The largest zoom, as a multiple of the fitted scale. */
    public float maxScale = 4;
    /**
     * A factor on the current scale, not an absolute scale: from fit it gives 2.5 × fitScale,
     * capped at maxScale × fitScale.
     */
    static final float DOUBLE_TAP_SCALE = 2.5f;

    private final Matrix matrix = new Matrix();
    /**
     * Scratch array shared by currentScale and currentTranslation and overwritten on each read.
     */
    private final float[] values = new float[9];
    /**
     * Set only by resetToFit when both image and view have size. It is zoomBy's lower clamp and
     * the baseline for the zoomed test, and keeps its old value otherwise.
     */
    private float fitScale = 1;
    private boolean zoomed = false;
    /**
     * onScroll calls beginChange on every pan event; this flag makes onChangeStart run once until
     * endChange clears it.
     */
    private boolean gestureChanged = false;
    /**
     * Set at ACTION_DOWN; the scroll listener and the dismiss check measure from here.
     */
    private float dragStartX, dragStartY;

    @Nullable private OnZoomChanged onZoomChanged;
    @Nullable private OnTapped onTapped;
    @Nullable private OnScrollChanged onScrollChanged;
    @Nullable private Runnable onChangeStart;
    @Nullable private Runnable onChangeEnd;
    @Nullable private Runnable onDismiss;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public ZoomableImageView(Context context) {
        this(context, null);
    }

    public ZoomableImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // ImageView applies setImageMatrix only under the MATRIX scale type; any other type
        // computes its own matrix.
        setScaleType(ScaleType.MATRIX);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                beginChange();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale factor is relative to the previous event, so successive calls
                // compound; zoomBy clamps the total.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Sent only after the double-tap timeout, so a double tap never also reports a
                // tap. Points outside 0..1 fall on the empty margin beside the fitted image and
                // are dropped.
                if (onTapped != null && hasImage()) {
                    PointF point = viewToNormalized(e.getX(), e.getY());
                    if (point.x >= 0 && point.x <= 1 && point.y >= 0 && point.y <= 1) {
                        onTapped.onTapped(point);
                    }
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!hasImage()) return false;
                beginChange();
                if (zoomed) {
                    resetToFit();
                } else {
                    // Reached only when unzoomed, so the result is 2.5 × fitScale around the tap
                    // point, unless maxScale is lower.
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                endChange();
                return true;
            }

            @Override
            public boolean onScroll(@Nullable MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drags during a pinch are ignored, so the focus movement is not applied twice.
                if (!hasImage() || scaleDetector.isInProgress()) return false;
                if (zoomed) {
                    beginChange();
                    // distanceX is previous minus current position, so it is negated: a finger
                    // moving 10 px right gives -10, and the image moves +10.
                    matrix.postTranslate(-distanceX, -distanceY);
                    constrain();
                    setImageMatrix(matrix);
                }
                if (onScrollChanged != null) {
                    // Passes the total offset since touch-down, not the per-event delta, whether
                    // zoomed or not.
                    onScrollChanged.onScrollChanged(e2.getX() - dragStartX, e2.getY() - dragStartY);
                }
                return true;
            }
        });
    }

    public void setOnZoomChanged(@Nullable OnZoomChanged listener) { onZoomChanged = listener; }
    public void setOnTapped(@Nullable OnTapped listener) { onTapped = listener; }
    public void setOnScrollChanged(@Nullable OnScrollChanged listener) { onScrollChanged = listener; }
    public void setOnChangeStart(@Nullable Runnable listener) { onChangeStart = listener; }
    public void setOnChangeEnd(@Nullable Runnable listener) { onChangeEnd = listener; }
    public void setOnDismiss(@Nullable Runnable listener) { onDismiss = listener; }

    public boolean hasImage() {
        Drawable d = getDrawable();
        return d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0;
    }

    /** The image-pixel to view-pixel scale of the current matrix. */
    public float currentScale() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** The view-pixel offset of the image's top-left corner. */
    public PointF currentTranslation() {
        matrix.getValues(values);
        return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }

    /** Maps normalised image coordinates (0..1) to view pixels under the current matrix. */
    public Point normalizedToPixels(float x, float y) {
        Drawable d = getDrawable();
        if (d == null) return new Point(0, 0);
        float[] point = { x * d.getIntrinsicWidth(), y * d.getIntrinsicHeight() };
        matrix.mapPoints(point);
        return new Point(Math.round(point[0]), Math.round(point[1]));
    }

    private PointF viewToNormalized(float x, float y) {
        Drawable d = getDrawable();
        Matrix inverse = new Matrix();
        // The inverse maps a view pixel back to an image pixel. Callers check hasImage first, so
        // the drawable exists and the divisors are positive.
        matrix.invert(inverse);
        float[] point = { x, y };
        inverse.mapPoints(point);
        return new PointF(point[0] / d.getIntrinsicWidth(), point[1] / d.getIntrinsicHeight());
    }

    @Override
    public void setImageDrawable(@Nullable Drawable drawable) {
        super.setImageDrawable(drawable);
        // The superclass constructor may set the image before this class's fields exist.
        if (matrix != null) resetToFit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A resize discards any zoom and refits.
        resetToFit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasImage()) return super.onTouchEvent(event);

        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            dragStartX = event.getX();
            dragStartY = event.getY();
        }

        // The scale detector runs first, so isInProgress is already current when onScroll checks
        // it.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A long downward drag of the unzoomed image, a quarter of the view's height, dismisses.
            if (action == MotionEvent.ACTION_UP && !zoomed && onDismiss != null
                    && event.getY() - dragStartY > getHeight() / 4f) {
                onDismiss.run();
            }
            // UP and CANCEL both close the change bracket opened by a pinch, pan or double tap.
            endChange();
        }
        // While zoomed the parent (for example a pager) must not take the drag.
        if (getParent() != null) {
            // A second finger also keeps the event, so a pinch begun unzoomed is not taken by the
            // parent. This is recomputed on every event.
            getParent().requestDisallowInterceptTouchEvent(zoomed || event.getPointerCount() > 1);
        }
        return true;
    }

    private void beginChange() {
        if (!gestureChanged) {
            gestureChanged = true;
            if (onChangeStart != null) onChangeStart.run();
        }
    }

    private void endChange() {
        if (gestureChanged) {
            gestureChanged = false;
            if (onChangeEnd != null) onChangeEnd.run();
        }
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = currentScale();
        // Clamped to fitScale..fitScale × maxScale. With fitScale 0.5, maxScale 4, scale 1.8 and
        // factor 1.5: 2.7 becomes 2.0.
        float target = Math.max(fitScale, Math.min(fitScale * maxScale, scale * factor));
        // postScale multiplies the current scale, so the ratio is applied, 2.0 / 1.8 ≈ 1.11, to
        // land on target exactly.
        float applied = target / scale;
        matrix.postScale(applied, applied, focusX, focusY);
        constrain();
        setImageMatrix(matrix);
        // The 1% margin keeps float rounding after pinching back to fit from counting as zoomed.
        setZoomed(target > fitScale * 1.01f);
    }

    private void resetToFit() {
        Drawable d = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        matrix.reset();
        // With no image size or view size the matrix stays identity, which avoids dividing by
        // zero.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && viewWidth > 0 && viewHeight > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            // CENTER scales uniformly so the whole image fits, then centres it: a 2000 × 1000
            // image in a 1000 × 1000 area gets scale 0.5 and a top offset of 250.
            matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
            fitScale = currentScale();
        }
        setImageMatrix(matrix);
        setZoomed(false);
    }

    /**
     * Keeps the image covering the view on each axis where it is larger than the view, and centred
     * on each axis where it is smaller.
     */
    private void constrain() {
        Drawable d = getDrawable();
        if (d == null) return;
        RectF bounds = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(bounds);
        float dx = 0, dy = 0;
        final int width = getWidth(), height = getHeight();
        // A narrower image is centred: view 1000, image 600 wide at left 100 gives dx 100, so left
        // becomes 200. A wider one is pulled back to an edge: left 50 gives dx -50.
        if (bounds.width() <= width) {
            dx = (width - bounds.width()) / 2 - bounds.left;
        } else if (bounds.left > 0) {
            dx = -bounds.left;
        } else if (bounds.right < width) {
            dx = width - bounds.right;
        }
        if (bounds.height() <= height) {
            dy = (height - bounds.height()) / 2 - bounds.top;
        } else if (bounds.top > 0) {
            dy = -bounds.top;
        } else if (bounds.bottom < height) {
            dy = height - bounds.bottom;
        }
        // One translation corrects both axes after each scale or pan.
        matrix.postTranslate(dx, dy);
    }

    private void setZoomed(boolean zoomed) {
        if (this.zoomed != zoomed) {
            this.zoomed = zoomed;
            if (onZoomChanged != null) onZoomChanged.onZoomChanged(zoomed);
        }
    }
}
