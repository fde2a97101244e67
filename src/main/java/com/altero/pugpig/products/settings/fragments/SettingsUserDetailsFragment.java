/*
 * Builds a user-details form from the configured field specs, checks it, and hands the values to
 * the push provider when that provider can store user data. Each spec is a colon-separated string
 * of behaviour, field name and label. init inflates the layout, turns each usable spec into an
 * EditText tagged with its spec index, and wires the submit button. On submit, validation walks
 * the built views, re-reads each spec through the view's tag and marks bad fields red. Only when
 * every field passes are the values gathered into a Dictionary keyed by field name and saved, with
 * the outcome reported to analytics.
 */
package com.altero.pugpig.products.settings.fragments;

import android.graphics.Color;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.net.analytics.KGAnalyticsManager;
import com.altero.pugpig.net.pushnotification.KGPushProvider;
import com.altero.pugpig.net.userdata.PPUserData;
import com.altero.pugpig.products.AppDelegate;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.ui.PPConfig;
import com.altero.pugpig.ui.PPTheme;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.RunnableWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingsUserDetailsFragment extends BaseFragment {
    /**
     * Each field view's tag is an index into this list, so the list must not change between
     * building the form and reading it back.
     */
    private ArrayList<String> fieldSpecs;

    public SettingsUserDetailsFragment() {
        super();
        // Starts empty so the list exists before init replaces it with the configured specs.
        fieldSpecs = new ArrayList<>();
    }

    @Override
    protected ViewGroup init(LayoutInflater inflater, ViewGroup container) {
        // Read again on each init, so a rebuilt view matches the config at that moment.
        fieldSpecs = PPConfig.sharedConfig().userDetails();

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.account_capture_user_details, container, false);

        // Style submit button
        Button submit = (Button)rootView.findViewById(R.id.user_details_submitbutton);
        PPTheme.currentTheme().styleButtonWithName(submit, "Settings.LoginButton", PPTheme.currentTheme().colorForKey("PrimaryButton.BackgroundColor"));

        buildUserDetailsFields((LinearLayout)rootView.findViewById(R.id.user_details_fields));
        prepopulateUserDetailFields();

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitUserDetails();
            }
        });

        return rootView;
    }

    /**
     * Adds one view per usable spec to the container, tagging it with the spec's position in
     * fieldSpecs, not its position among the added views. For specs ["checkbox:optIn:Agree",
     * "email:mail:Email"] the checkbox yields no view. The email field is then the first child but
     * carries tag 1, and that tag is how validation and collection find its spec.
     */
    private void buildUserDetailsFields(LinearLayout container) {
        int fieldIndex = 0;
        // 20 density-independent units of bottom spacing between fields, converted to pixels once
        // for the whole loop.
        int padding = (int)PPTheme.currentTheme().scaleToDisplayDensity(20F);
        for (String fieldSpec: fieldSpecs) {
            View newField = fieldFromFieldSpec(fieldSpec);
            if (newField != null) {
                newField.setTag(Integer.valueOf(fieldIndex));
                newField.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                newField.setPadding(0, 0, 0, padding);
                container.addView(newField);
            }
            // Counted for every spec, including skipped ones, so tags stay aligned with
            // fieldSpecs.
            ++fieldIndex;
        }
    }

    private void prepopulateUserDetailFields() {
    }

    /**
     * Returns an EditText for the text-like behaviours, or null for anything else. The spec must
     * split on ':' into exactly three parts: behaviour (compared case-insensitively), field name
     * and label. For "Email:userEmail:Email address" the behaviour becomes "email", the hint is
     * "Email address" and the input type is set for email addresses. A label containing a colon
     * gives four parts, and the spec is skipped.
     */
    View fieldFromFieldSpec(String fieldSpec) {
        String[] fieldInfo = fieldSpec.split(":");
        if (fieldInfo.length == 3) {
            String label = fieldInfo[2];
            String behaviour = (fieldInfo[0]).toLowerCase(Locale.ROOT);
            if (Arrays.asList("text", "email", "password", "number", "phone").contains(behaviour)) {
                EditText field = new EditText(getContext());
                field.setSingleLine();
                field.setHint(label);

                // "text" matches none of these branches and keeps the EditText's default input
                // type.
                if (behaviour.equals("email")) {
                    field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                } else if (behaviour.equals("number")) {
                    field.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (behaviour.equals("phone")) {
                    field.setInputType(InputType.TYPE_CLASS_PHONE);
                } else if (behaviour.equals("password")) {
                    field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                return field;
            } else if (behaviour.equals("checkbox")) {
                // TODO Add support for checkbox on Android
            }
        }
        return null;
    }

    /**
     * Returns the app's push provider only when it also implements PPUserData; with no provider,
     * or one that cannot store user data, the result is null.
     */
    private PPUserData getUserDetailsDataProvider() {
        PPUserData dataProvider = null;
        KGPushProvider pushProvider = ((AppDelegate) Application.delegate()).pushProvider;
        if (pushProvider != null) {
            if (pushProvider instanceof PPUserData) {
                dataProvider = (PPUserData)pushProvider;
            }
        }
        return dataProvider;
    }

    /**
     * Nothing is saved unless every field validates. Without a data provider the values are
     * collected and nothing further happens.
     */
    private void submitUserDetails() {
        if (validateUserDetails()) {
            Dictionary userData = dictionaryFromUserDetails();
            PPUserData dataProvider = getUserDetailsDataProvider();
            if (dataProvider != null) {
                dataProvider.saveUserData(userData, new RunnableWith<Exception>() {
                    @Override
                    public void run(Exception error) {
                        // The callback gets null on success and the failure otherwise; only
                        // analytics is updated, and the form itself shows nothing here.
                        if (error != null) {
                            KGAnalyticsManager.sharedInstance().trackUserDataCaptureFailedWithError(error);
                        } else {
                            KGAnalyticsManager.sharedInstance().trackUserDataCapture();
                        }
                    }
                });
            }
        }
    }

    /**
     * Checks every child without stopping at the first failure, so each bad field is marked in one
     * pass. Only email and password fields have rules; other behaviours always pass.
     */
    private boolean validateUserDetails() {
        Pattern emailPattern = Pattern.compile("^[A-Za-z0-9._%+-]+@([a-zA-Z0-9]|[a-zA-Z0-9][a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])(\\.([a-zA-Z0-9]|[a-zA-Z0-9][a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9]))+$");

        boolean accept = true;
        boolean isFieldValid;

        ViewGroup fields = (ViewGroup)getView().findViewById(R.id.user_details_fields);
        if (fields != null) {
            for (int fi = 0; fi < fields.getChildCount(); ++fi) {
                isFieldValid = true;
                View field = fields.getChildAt(fi);
                // The tag gives the spec index set when the fields were built, not the child's
                // position.
                String[] fieldInfo = fieldSpecs.get((Integer)field.getTag()).split(":");
                if (fieldInfo.length == 3) {
                    String behaviour = fieldInfo[0].toLowerCase(Locale.ROOT);
                    if (behaviour.equals("email")) {
                        Matcher emailTest = emailPattern.matcher(((EditText) field).getText());
                        isFieldValid = emailTest.matches();
                    } else if (behaviour.equals("password")) {
                        //No additional restrictions beyond being non-empty
                        isFieldValid = ((EditText) field).getText().length() > 0;
                    }
                }

                // Fields that were red from an earlier failed submit turn transparent again once
                // they pass.
                field.setBackgroundColor(isFieldValid ? Color.TRANSPARENT : Color.RED);
                // Once any field fails, accept stays false for the rest of the loop.
                accept &= isFieldValid;
            }
        }

        return accept;
    }

    /**
     * Stores the text of each text-like field under the spec's second part, its field name. Empty
     * fields are included as empty strings, and values are taken as typed, without trimming.
     */
    private Dictionary dictionaryFromUserDetails() {
        Dictionary userData = new Dictionary();

        ViewGroup fields = (ViewGroup)getView().findViewById(R.id.user_details_fields);
        if (fields != null) {
            for (int fi = 0; fi < fields.getChildCount(); ++fi) {
                View field = fields.getChildAt(fi);
                String[] fieldInfo = fieldSpecs.get((Integer)field.getTag()).split(":");
                if (fieldInfo.length == 3) {
                    String behaviour = fieldInfo[0].toLowerCase(Locale.ROOT);
                    String fieldName = fieldInfo[1];
                    if (Arrays.asList("text", "email", "password", "number", "phone").contains(behaviour)) {
                        String value = ((EditText) field).getText().toString();
                        if (value != null) {
                            userData.setObject(value, fieldName);
                        }
                    }
                }
            }
        }

        return userData;

    }
}
