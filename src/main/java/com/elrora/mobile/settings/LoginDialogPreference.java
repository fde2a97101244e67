package com.elrora.mobile.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Asks for the subscriber's e-mail address and password. When the dialog is confirmed both are put
 * in the shared preferences under usernamePrefKey and passwordPrefKey and the preference's change
 * listener is told (with the e-mail address); the password is removed again once the listener has
 * read it for its login, so it is not kept.
 */
@SuppressWarnings("deprecation")
public class LoginDialogPreference extends DialogPreference {
    public static final String usernamePrefKey = "elrora_username";
    public static final String passwordPrefKey = "elrora_password";

    private EditText username;
    private EditText password;

    public LoginDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPersistent(false);
    }

    @Override
    protected View onCreateDialogView() {
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);
        username = new EditText(context);
        username.setHint("E-mail");
        username.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        username.setSingleLine();
        password = new EditText(context);
        password.setHint("Password");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password.setSingleLine();
        layout.addView(username);
        layout.addView(password);
        SharedPreferences preferences = getSharedPreferences();
        if (preferences != null) {
            username.setText(preferences.getString(usernamePrefKey, ""));
        }
        return layout;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (!positiveResult || username == null) return;
        String user = username.getText().toString().trim();
        SharedPreferences preferences = getSharedPreferences();
        if (preferences != null) {
            preferences.edit().putString(usernamePrefKey, user).putString(passwordPrefKey, password.getText().toString()).apply();
        }
        callChangeListener(user);
        if (preferences != null) {
            preferences.edit().remove(passwordPrefKey).commit();
        }
    }
}
