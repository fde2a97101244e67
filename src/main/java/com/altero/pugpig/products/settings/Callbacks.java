package com.altero.pugpig.products.settings;

/**
 * A screen listing settings or account items; analytics names its detail screens from these.
 */
public interface Callbacks {
    MenuOptions menuOptions();
}
