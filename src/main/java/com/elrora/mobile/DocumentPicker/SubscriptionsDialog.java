/*
 * Shows a dialog with one button per subscription SKU, each labelled from the app delegate's price
 * lookup. A button's view id is its SKU's array index. A click turns that id back into the SKU and
 * passes it to the delegate's subscribeGoogle.
 */
package com.elrora.mobile.DocumentPicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.altero.pugpig.app.Application;
import com.elrora.mobile.AppDelegate;
import com.elrora.mobile.R;

public class SubscriptionsDialog extends Dialog implements android.view.View.OnClickListener {
    
    String[] skusArray;
    String[] namesArray;
    String[] descsArray;

    public  SubscriptionsDialog(Context context, String[] skus, String[] names, String[] descs) {
        super(context, R.style.Dialog);
        skusArray = skus;
        namesArray = names;
        descsArray = descs;
    }
    
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.subscription_dialog);
        
        LinearLayout layout = (LinearLayout) findViewById(R.id.layoutDialogSubscription);
        
        // Ids are the loop index, so onClick can index skusArray directly. namesArray and a
        // non-null descsArray are read with the same i, so they need at least as many entries as
        // skusArray.
        for (int i = 0; i < skusArray.length; i++) {
            Button button = new Button(getContext());
            button.setId(i);
            button.setPadding(10, 10, 10, 10);
            button.setTextColor(Color.BLACK);
            button.setTextSize(12.f);
            String price = ((AppDelegate)Application.delegate()).getGooglePrice(skusArray[i]);
            String description;
            if (descsArray != null) {
                description = descsArray[i];
            } else {
                description = "";
            }
            // A null or empty price falls back to the description (empty when descs is null).
            // Otherwise the label is the name, then " for ", then the price.
            button.setText(price == null || price.length()<=0 ? description : (namesArray[i] + " for " + price));
            button.setTypeface(null, Typeface.BOLD);
            button.setOnClickListener(this);
            layout.addView(button);
        }
    }

    @Override
    public void onClick(View v) {
        int buttonID = v.getId();
        // The id was set to the SKU index in onCreate.
        String subsSKU = skusArray[buttonID];
        
        ((AppDelegate)Application.delegate()).subscribeGoogle(subsSKU);
    }
}
