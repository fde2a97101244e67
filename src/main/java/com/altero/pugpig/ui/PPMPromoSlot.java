package com.altero.pugpig.ui;

public interface PPMPromoSlot
{
    /**
     * Its values come from PPMPromoSlotTypes; setType applies one.
     */
    PPMPromoSlotTypes type();

    // Sets up the promo element as an appropriate type.
    void setType(PPMPromoSlotTypes type);
}
