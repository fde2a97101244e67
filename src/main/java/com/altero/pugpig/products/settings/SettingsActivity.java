package com.altero.pugpig.products.settings;

/**
 * The settings menu under its older name.
 */
public class SettingsActivity extends SettingsViewController {
}
