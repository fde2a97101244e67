/*
 * Builds a translucent white cover with a centred vertical column, the message above the button.
 * setMessage and setButtonTitle fill them in, and the button does nothing until an action is set.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Covers a page that must be bought: a message and a button whose action the owner sets.
 */
public class PaywallView extends FrameLayout {
    private final TextView message;
    private final Button button;

    public PaywallView(Context context) {
        super(context);
        // Alpha 230 of 255 leaves the page faintly visible beneath.
        setBackgroundColor(Color.argb(230, 255, 255, 255));
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        button = new Button(context);
        column.addView(message);
        column.addView(button);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMessage(CharSequence text) {
        message.setText(text);
    }

    public void setButtonTitle(CharSequence title, OnClickListener action) {
        button.setText(title);
        button.setOnClickListener(action);
    }
}
