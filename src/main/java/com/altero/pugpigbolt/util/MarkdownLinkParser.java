package com.altero.pugpigbolt.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.domain.BoltTheme;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns text with markdown links, "Already a subscriber? [Sign in](https://example.com/c/signin)",
 * into styled text whose links can be tapped (with a LinkMovementMethod on the TextView).
 */
public class MarkdownLinkParser {

    private MarkdownLinkParser() {}

    /** Where a tapped link goes. */
    public enum LinkBehaviour {
        /** Through the app's own deep-link routing, which opens outside links externally. */
        app,
        /** Always outside the app. */
        external
    }

    private static final Pattern LINK = Pattern.compile("\\[([^\\]]*)\\]\\(([^)\\s]*)\\)");

    public static CharSequence spannedStringFromMarkdownString(Context context, String markdown, LinkBehaviour behaviour, int linkColour) {
        return spannedStringFromMarkdownString(context, null, markdown, behaviour, linkColour, null);
    }

    /**
     * Replaces each "[text](url)" by its text, coloured {@code linkColour}, passed through the
     * font style's transform if one is given, and opening {@code url} when tapped. Other text is
     * kept as it is; null gives "".
     */
    public static CharSequence spannedStringFromMarkdownString(Context context, @Nullable App.DeepLinkSource source, String markdown,
                                                               LinkBehaviour behaviour, int linkColour, @Nullable BoltTheme.FontStyle fontStyle) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (markdown == null) return builder;
        Matcher matcher = LINK.matcher(markdown);
        int last = 0;
        while (matcher.find()) {
            builder.append(markdown, last, matcher.start());
            String text = matcher.group(1);
            if (fontStyle != null) text = String.valueOf(fontStyle.transform(text));
            final Uri uri = Uri.parse(matcher.group(2));
            int start = builder.length();
            builder.append(text);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    open(widget.getContext() != null ? widget.getContext() : context, source, uri, behaviour);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint paint) {
                    super.updateDrawState(paint);
                    paint.setColor(linkColour);
                }
            }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            last = matcher.end();
        }
        builder.append(markdown, last, markdown.length());
        return builder;
    }

    private static void open(Context context, @Nullable App.DeepLinkSource source, Uri uri, LinkBehaviour behaviour) {
        if (behaviour == LinkBehaviour.app) {
            App.handleDeepLink(context, uri, source);
        } else {
            Activity activity = activityOf(context);
            if (activity != null) {
                UriUtils.launchUri(activity, uri, false);
            }
        }
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
