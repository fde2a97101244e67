package com.altero.pugpigbolt.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

/**
 * Fills an error container (an empty ViewGroup in the screen's layout) with a title, a message and
 * a retry button, and shows or hides it. Screens set the retry action on retryButton and the
 * background on errorView.
 */
public class LoadingErrorViewHelper {
    private static final long FADE_DURATION_MS = 250;

    public final View errorView;
    public final Button retryButton;
    private final TextView titleView;
    private final TextView messageView;

    public LoadingErrorViewHelper(View errorView, String title, String retryTitle) {
        this.errorView = errorView;
        final Context context = errorView.getContext();
        final int padding = dp(context, 24);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(padding, padding, padding, padding);

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setText(title);
        // An empty title takes no space, leaving the message as the only text.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        content.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParams.topMargin = dp(context, 8);
        content.addView(messageView, messageParams);

        retryButton = new MaterialButton(context);
        retryButton.setText(retryTitle);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = dp(context, 16);
        content.addView(retryButton, buttonParams);

        if (errorView instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) errorView;
            container.removeAllViews();
            if (container instanceof FrameLayout) {
                container.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            } else {
                container.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        // Errors intercept touches so the content underneath cannot be used while one shows.
        errorView.setClickable(true);
        errorView.setVisibility(View.GONE);
    }

    public void displayError(String message, boolean showRetry) {
        displayError(message, showRetry, true);
    }

    /**
     * Shows the message, with the retry button only when showRetry is set. When animated, the view
     * fades in from transparent.
     */
    public void displayError(String message, boolean showRetry, boolean animated) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        retryButton.setVisibility(showRetry ? View.VISIBLE : View.GONE);

        errorView.animate().cancel();
        if (animated && errorView.getVisibility() != View.VISIBLE) {
            errorView.setAlpha(0f);
            errorView.setVisibility(View.VISIBLE);
            errorView.animate().alpha(1f).setDuration(FADE_DURATION_MS).setListener(null).start();
        } else {
            errorView.setAlpha(1f);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        errorView.animate().cancel();
        errorView.setVisibility(View.GONE);
    }

    private static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
