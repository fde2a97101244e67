/*
 * Draws a horizontal strip of page thumbnails, taking page size, spacing, borders, images and the
 * current thumb from a PPMPagedDocThumbnailControl. That control must be set with setControl
 * before the first draw. onDraw works out which thumb slots overlap the view and passes each to
 * drawImage, which draws the bitmap or a white placeholder and then its borders. When the control
 * asks for it, a faded, flipped reflection is drawn under each page. The thumb equal to the
 * control's thumbNumber is skipped.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.altero.pugpig.util.BitmapUtils;

public class PPMPagedDocThumbnailContentView extends View
{
    private PPMPagedDocThumbnailControl _control;

    public PPMPagedDocThumbnailContentView(Context context) {
        super(context);
    }

    public PPMPagedDocThumbnailContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PPMPagedDocThumbnailContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setControl(PPMPagedDocThumbnailControl control)
    {
        _control = control;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The origin is the view's left and top within its parent, while the size is the view's
        // own width and height.
        final Rect frame = new Rect(this.getLeft(), this.getTop(), this.getWidth(), this.getHeight());
        final Size pageSize = _control.pageSize();

        // x is the strip offset, in the control's thumb coordinates, that lines up with the view's
        // left edge.
        float x = frame.origin.x - _control.leftHorizontalPadding() + _control.pageSeparation().left + _control.pageBorders().left;
        // Pages are centred vertically in the view.
        float y = (frame.size.height - pageSize.height) * 0.5f;

        // cropHeight is a tenth of the page height; dest is that much shorter than the page, and
        // each reflection is cropHeight tall, starting one full page height below y.
        float cropHeight = 0.1f * pageSize.height;
        float fullWidth = _control.fullWidth();

        // Visible slot range: with x 250, fullWidth 100 and a 320-wide view, first is 2 and last
        // is 6, so thumbs 2 to 5 are considered.
        int first = (int) Math.floor(x / fullWidth);
        int last = (int) Math.ceil((frame.size.width + x) / fullWidth);

        Rect dest  = new Rect(0, y, pageSize.width, pageSize.height - cropHeight);
        Paint paint = new Paint();

        final Paint fade = new Paint();

        // DST_IN keeps the reflection pixels already drawn and scales their alpha by the
        // gradient's alpha, which runs from 0x40 at the top down to fully transparent at
        // cropHeight.
        fade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        fade.setShader(new LinearGradient(0, 0, 0, cropHeight, 0x40FFFFFF, 0xFFFFFF, Shader.TileMode.CLAMP));

        for (int thumb = first; thumb < last; ++thumb)
        {
            // Indices outside the control's thumb count are skipped, including negative ones from
            // scrolling before the first thumb, and so is the control's current thumbNumber.
            if (thumb >= 0 && thumb < _control.numberOfThumbs() && thumb != _control.thumbNumber())
            {
                // Converts the slot position to view coordinates; in the example above, thumb 2
                // lands at x -50, partly off the left edge.
                dest.origin.x = thumb * fullWidth - x;
                Bitmap image = _control.thumbImageForThumbNumber(thumb);

                // A fresh Rect is passed because drawImage overwrites the frame size with the
                // bitmap's size, which leaves dest unchanged for the reflection.
                drawImage(image, new Rect(dest.origin.x, dest.origin.y, dest.size.width, dest.size.height), canvas, paint);

                if (_control.showReflection())
                {
                    drawReflection(image, new Rect(dest.origin.x, dest.origin.y + dest.size.height + cropHeight, dest.size.width, cropHeight), canvas, fade);
                }
            }
        }
    }

    /**
     * Draws the bitmap at the frame origin at its own pixel size, or a white rectangle of the
     * frame's size when there is no bitmap, then outlines the result in the control's page border
     * colour.
     */
    private void drawImage(Bitmap image, Rect frame, Canvas canvas, Paint paint)
    {
        if (image != null)
        {
            frame.size = new Size(image.getWidth(), image.getHeight());
            BitmapUtils.drawInRect(image, frame, canvas);
        }
        else
        {
            paint.setARGB(255, 255, 255, 255);
            canvas.drawRect(frame.origin.x, frame.origin.y, frame.origin.x + frame.size.width, frame.origin.y + frame.size.height, paint);
        }

        paint.setColor(_control.pageBorderColor());
        drawBordersInFrame(frame, _control.pageBorders(), canvas, paint);
    }

    /**
     * Negative inset values widen the frame outward before drawing, and each band is as thick as
     * the absolute value. With x 10, width 100 and left and right of -2, the bands cover x 8 to 10
     * and 110 to 112; with +2 they cover 10 to 12 and 108 to 110.
     */
    private void drawBordersInFrame(Rect frame, EdgeInsets borders, Canvas canvas, Paint paint) {

        float x = frame.origin.x + Math.min(0,  borders.left);
        float y = frame.origin.y + Math.min(0, borders.top);
        float w = frame.size.width - Math.min(0,borders.left) - Math.min(0, borders.right);
        float h = frame.size.height - Math.min(0,borders.top) - Math.min(0,borders.bottom);

        Rect topBorders = new Rect(x, y, w, Math.abs(borders.top));
        Rect bottomBorders = new Rect(x, y + h - Math.abs(borders.bottom), w, Math.abs(borders.bottom));
        Rect leftBorders = new Rect(x, y, Math.abs(borders.left), h);
        Rect rightBorders = new Rect(x + w - Math.abs(borders.right), y , Math.abs(borders.right), h);

        canvas.drawRect(topBorders.origin.x, topBorders.origin.y, topBorders.origin.x + topBorders.size.width, topBorders.origin.y + topBorders.size.height, paint);
        canvas.drawRect(bottomBorders.origin.x, bottomBorders.origin.y, bottomBorders.origin.x + bottomBorders.size.width, bottomBorders.origin.y + bottomBorders.size.height, paint);
        canvas.drawRect(leftBorders.origin.x, leftBorders.origin.y, leftBorders.origin.x + leftBorders.size.width, leftBorders.origin.y + leftBorders.size.height, paint);
        canvas.drawRect(rightBorders.origin.x, rightBorders.origin.y, rightBorders.origin.x + rightBorders.size.width, rightBorders.origin.y + rightBorders.size.height, paint);
    }

    /**
     * Takes the bottom strip of the bitmap, frame-height tall, flips it vertically, fades it with
     * the DST_IN gradient on an ARGB_8888 copy and draws it into the frame. Any exception leaves
     * that thumb without a reflection, for example when createBitmap rejects a strip wider or
     * taller than the bitmap.
     */
    private void drawReflection(Bitmap image, Rect frame, Canvas canvas, final Paint fade)
    {
        if (image != null)
        {
            try {
                Matrix flipMatrix = new Matrix();

                flipMatrix.preScale(1.0f, -1.0f);
                Bitmap flipped = Bitmap.createBitmap(image, 0, (int) (image.getHeight() - frame.size.height), (int) frame.size.width, (int)frame.size.height, flipMatrix, false);

                // The copy uses a config with an alpha channel so the fade can change
                // transparency.
                Bitmap fadedBitmap = Bitmap.createBitmap(flipped.getWidth(), flipped.getHeight(), Bitmap.Config.ARGB_8888);

                Canvas fadeCanvas = new Canvas(fadedBitmap);
                fadeCanvas.drawBitmap(flipped, 0, 0, null);
                fadeCanvas.drawRect(0, 0, flipped.getWidth(), flipped.getHeight(), fade);

                BitmapUtils.drawInRect(fadedBitmap, frame, canvas);
            }
            catch (Exception e) {}
        }
    }
}
