/*
 * Builds a horizontal bar in code alone: an image button on the left and a single-line title that
 * takes the rest of the width. A click on the button sends the identifier BACK to whatever
 * delegate is set at that moment. With no delegate the click does nothing, and the delegate's
 * boolean result is ignored. setTintColor colours both children at once.
 */
package com.altero.pugpig.ui.toolbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A title bar with a back icon. Taps on the icon go to the delegate as "back".
 */
public class PPToolbar extends LinearLayout {
    /**
     * This value is both the button's content description and the identifier passed to
     * handleIconClick, so changing it changes what delegates match on.
     */
    public static final String BACK = "back";

    private final ImageButton backButton;
    private final TextView titleView;
    private PPToolbarDelegate delegate;

    public PPToolbar(Context context) {
        this(context, null);
    }

    public PPToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        backButton = new ImageButton(context);
        backButton.setImageResource(com.altero.pugpig.products.lib.R.drawable.pugpig_ic_back);
        backButton.setBackground(null);
        backButton.setContentDescription(BACK);
        // The delegate field is read on each click rather than captured here, so setDelegate works
        // whether it is called before or after construction.
        backButton.setOnClickListener(v -> {
            if (delegate != null) delegate.handleIconClick(BACK);
        });
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine();
        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // A width of zero with weight 1 makes the title fill whatever space the wrap-content
        // button leaves.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public CharSequence title() {
        return titleView.getText();
    }

    /**
     * Colour of the title and the icon.
     */
    public void setTintColor(int color) {
        titleView.setTextColor(color);
        backButton.setImageTintList(ColorStateList.valueOf(color));
    }

    public void setDelegate(PPToolbarDelegate delegate) {
        this.delegate = delegate;
    }
}
