/*
 * Stacks a ProgressView and a centred, transparent TextView in one RelativeLayout so a label can
 * sit over the bar. The text, font and text colour setters go to the label, while progress, track
 * colour and background colour go to the bar.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PPMProgressView extends RelativeLayout {
    private ProgressView _progressView;
    private TextView _label;

    public PPMProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // When inflated from XML, the view uses a default 500 by 100 frame.
        init(context, new Rect(0, 0, 500, 100));
    }

    public PPMProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, new Rect(0, 0, 500, 100));
    }

    public PPMProgressView(Context context, Rect frame)
    {
        super(context);
        init(context, frame);
    }

    private void init(Context context, Rect frame)
    {
        _progressView = new ProgressView(context);
        // Tagged with DocumentPickerSource.TAG_PROGRESS so the bar can be found by its tag.
        _progressView.setTag(Integer.valueOf(DocumentPickerSource.TAG_PROGRESS));
        ViewUtils.addSubview(this, _progressView, frame);

        // The caller's frame is changed here: its origin is reset, so the label gets the same size
        // at the container's top-left corner.
        frame.origin = new Point(0,0);

        _label = new TextView(context);
        _label.setBackgroundColor(Color.TRANSPARENT);
        _label.setGravity(Gravity.CENTER);
        ViewUtils.addSubview(this, _label, frame);
    }

    public void setText(String text) {
        _label.setText(text); }

    public void setFont(Font font) {
        _label.setTypeface(font.typeface);
        // Font size is applied in raw pixels, not scaled units.
        _label.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.size);
    }

    public void setTextColor(int color) {
        _label.setTextColor(color);
    }

    public void setProgress(float progress) {
        _progressView.setProgress(progress);
    }

    /**
     * Takes a colour: a rectangle of that colour is wrapped in a ClipDrawable that reveals it from
     * the left in proportion to the drawable's level.
     */
    public void setTrackImage(int color) {
        ShapeDrawable pgDrawable = new ShapeDrawable(new RectShape());
        Paint paint = pgDrawable.getPaint();
        paint.setColor(color);

        ClipDrawable progress = new ClipDrawable(pgDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        _progressView.setProgressDrawable(progress);
    }

    @Override
    public void setBackgroundColor(int color)
    {
        // Only the bar's background changes; the container keeps its own background.
        _progressView.setBackgroundColor(color);
    }
}
