package com.altero.pugpig.util;

import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.ui.Font;
import com.altero.pugpig.ui.Size;

/**
 * String helpers of the newer Pugpig API.
 */
public class PPStringUtils {
    /**
     * The string resource res, or "" when there is no context.
     */
    public static String get(int res) {
        return Application.context() == null ? "" : Application.context().getString(res);
    }

    /**
     * Shows html in textView with working links.
     */
    @SuppressWarnings("deprecation")
    public static void setHTML(TextView textView, String html) {
        if (textView == null) return;
        textView.setText(html == null ? "" : Html.fromHtml(html));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The size str takes when drawn with font, wrapped to the width of max and cut to its height.
     */
    public static Size stringSizeWithFont(String str, Font font, Size max) {
        if (str == null || str.isEmpty()) return new Size(0, 0);
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        if (font != null) {
            paint.setTypeface(font.typeface);
            paint.setTextSize(font.size);
        }
        int maxWidth = (int) Math.max(1, Math.min(Integer.MAX_VALUE, max.width));
        float singleLine = (float) Math.ceil(paint.measureText(str));
        int width = (int) Math.min(singleLine, maxWidth);
        StaticLayout layout = StaticLayout.Builder.obtain(str, 0, str.length(), paint, Math.max(1, width))
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setIncludePad(false)
                .build();
        float w = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            w = Math.max(w, layout.getLineWidth(i));
        }
        float h = Math.min(layout.getHeight(), max.height);
        return new Size((float) Math.ceil(w), h);
    }
}
