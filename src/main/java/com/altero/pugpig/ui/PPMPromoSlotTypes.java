package com.altero.pugpig.ui;

/**
 * These are the type of promo tiles.
 */
public enum PPMPromoSlotTypes
{
    /**
     * Declaration order sets ordinal(); reordering changes any stored ordinal values.
     */
    Generic,
    Subscription,
    FreeIssue
}
