/*
 * An ImageView used as a promo slot that stores its slot type. setType records the type and type()
 * returns it, null until set. Each constructor calls initControl, which currently has an empty
 * body.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PPMImagePromoSlot extends ImageView implements PPMPromoSlot {
    /**
     * Slot type returned by type(); stays null until setType is called.
     */
    private PPMPromoSlotTypes _type;

    public PPMImagePromoSlot(Context context) {
        super(context);
        initControl();
    }
    
    public PPMImagePromoSlot(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControl();
    }
    
    public PPMImagePromoSlot(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initControl();
    }

    private void initControl() {
        
    }    
    
    @Override
    public PPMPromoSlotTypes type() { return _type; }
    @Override
    public void setType(PPMPromoSlotTypes type) { _type = type; } 

}
