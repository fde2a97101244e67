/*
 * Recolours the paywall panel, texts and buttons from the theme. setTheme and invalidateAll record
 * dirty bits under the instance lock (0x1 for theme, 0x2 for a full refresh) and request a rebind.
 * executeBindings later snapshots and clears the bits and, if any is set, reads five colours from
 * the theme and applies them in one pass. Text views and the cancel button take the paywall text
 * colour, the other four buttons take the sign-in button colours, and the panel takes the paywall
 * background.
 */
package com.altero.pugpigbolt.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.BR;
import com.altero.pugpigbolt.R;

public class FragmentPaywallBindingImpl extends FragmentPaywallBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the background view is found by R.id.paywall_background, into slot 11. The other
        // bound views sit in tagged slots 1 to 10, and this class never reads slot 0.
        sViewsWithIds.put(R.id.paywall_background, 11);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView1;

    public FragmentPaywallBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // An array size of 12 covers slots 0 to 11. The constructor below casts each slot to the
        // type its base-class parameter expects, so the slot numbers must line up with the
        // layout's tags.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private FragmentPaywallBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.google.android.material.button.MaterialButton) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.view.View) bindings[11]
            , (com.google.android.material.button.MaterialButton) bindings[10]
            , (com.google.android.material.button.MaterialButton) bindings[7]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (com.google.android.material.button.MaterialButton) bindings[6]
            , (com.google.android.material.button.MaterialButton) bindings[5]
            , (android.widget.TextView) bindings[2]
            );
        // The panel LinearLayout in slot 1 is kept privately because only its background is
        // themed.
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        // Clears the tags mapBindings used to locate each view. paywallBackground was found by id
        // and is not in this list.
        this.paywallActionButton.setTag(null);
        this.paywallAlreadySubscribed.setTag(null);
        this.paywallCancelButton.setTag(null);
        this.paywallElButton.setTag(null);
        this.paywallIntroduction.setTag(null);
        this.paywallMessage.setTag(null);
        this.paywallPurchaseButton.setTag(null);
        this.paywallSubscribeButton.setTag(null);
        this.paywallTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs. It turns the all-ones initial value into 0x2,
                // which the 0x3 mask in executeBindings still accepts, so the constructor's first
                // pass applies colours even with no theme set.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Returns true only for BR.theme. Other ids return false and change nothing, and a value
        // of the wrong type throws ClassCastException.
        if (BR.theme == variableId) {
            setTheme((com.altero.pugpigbolt.domain.BoltTheme) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTheme(@Nullable com.altero.pugpigbolt.domain.BoltTheme Theme) {
        this.mTheme = Theme;
        synchronized(this) {
            // Example: flags of 0x2 from the constructor become 0x3 after setTheme, and one
            // pending pass handles both bits.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.theme);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing happen under the lock together, so a setTheme that lands
            // mid-pass leaves its bit for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int theme_paywall_backgroundColour = 0;
        int theme_paywall_textColour = 0;
        int theme_sign_in_sign_in_button_background_colour = 0;
        int theme_sign_in_sign_in_button_text_colour = 0;
        int theme_paywall_already_subscribed_linkColour = 0;
        com.altero.pugpigbolt.domain.BoltTheme theme = mTheme;

        if ((dirtyFlags & 0x3L) != 0) {



                // With a null theme all five colours stay 0, which is transparent in ARGB, and
                // those values are applied below as they are.
                if (theme != null) {
                    // read theme.paywall_backgroundColour
                    theme_paywall_backgroundColour = theme.getPaywall_backgroundColour();
                    // read theme.paywall_textColour
                    theme_paywall_textColour = theme.getPaywall_textColour();
                    // read theme.sign_in_sign_in_button_background_colour
                    theme_sign_in_sign_in_button_background_colour = theme.getSign_in_sign_in_button_background_colour();
                    // read theme.sign_in_sign_in_button_text_colour
                    theme_sign_in_sign_in_button_text_colour = theme.getSign_in_sign_in_button_text_colour();
                    // read theme.paywall_already_subscribed_linkColour
                    theme_paywall_already_subscribed_linkColour = theme.getPaywall_already_subscribed_linkColour();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // setBackgroundTintList exists only from API 21. On older devices the four filled
            // buttons keep their layout tint while the text colours below are still set. The
            // cancel button gets no tint at any level.
            if(getBuildSdkInt() >= 21) {

                this.paywallSubscribeButton.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(theme_sign_in_sign_in_button_background_colour));
                this.paywallPurchaseButton.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(theme_sign_in_sign_in_button_background_colour));
                this.paywallElButton.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(theme_sign_in_sign_in_button_background_colour));
                this.paywallActionButton.setBackgroundTintList(androidx.databinding.adapters.Converters.convertColorToColorStateList(theme_sign_in_sign_in_button_background_colour));
            }
            // The panel takes the paywall background, while the dimmed paywallBackground view
            // keeps what the layout defines.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView1, androidx.databinding.adapters.Converters.convertColorToDrawable(theme_paywall_backgroundColour));
            this.paywallActionButton.setTextColor(theme_sign_in_sign_in_button_text_colour);
            // Links inside the already-subscribed text get their own colour, separate from its
            // plain text colour set next.
            this.paywallAlreadySubscribed.setLinkTextColor(theme_paywall_already_subscribed_linkColour);
            this.paywallAlreadySubscribed.setTextColor(theme_paywall_textColour);
            // The cancel button uses the body text colour rather than the button text colour, in
            // keeping with its lack of a themed tint.
            this.paywallCancelButton.setTextColor(theme_paywall_textColour);
            this.paywallElButton.setTextColor(theme_sign_in_sign_in_button_text_colour);
            this.paywallIntroduction.setTextColor(theme_paywall_textColour);
            this.paywallMessage.setTextColor(theme_paywall_textColour);
            this.paywallPurchaseButton.setTextColor(theme_sign_in_sign_in_button_text_colour);
            this.paywallSubscribeButton.setTextColor(theme_sign_in_sign_in_button_text_colour);
            this.paywallTitle.setTextColor(theme_paywall_textColour);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): theme
        flag 1 (0x2L): null
    flag mapping end*/
    //end
}
