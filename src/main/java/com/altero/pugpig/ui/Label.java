/*
 * A TextView that takes typeface and pixel size together from a Font and returns its text as a
 * String.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * A TextView set from a Font, whose text reads back as a plain String.
 */
public class Label extends android.widget.TextView {
    public Label(Context context) {
        super(context);
    }

    public Label(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Label(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFont(Font font) {
        if (font == null) return;
        setTypeface(font.typeface);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, font.size);
    }

    /**
     * Returns a fresh Font on each call; sizes are pixels both ways, matching setFont.
     */
    public Font getFont() {
        return new Font(getTypeface(), getTextSize());
    }

    @Override
    public String getText() {
        // A null CharSequence reads back as an empty String rather than null.
        CharSequence text = super.getText();
        return text == null ? "" : text.toString();
    }
}
