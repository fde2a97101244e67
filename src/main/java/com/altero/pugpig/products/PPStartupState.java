package com.altero.pugpig.products;

/**
 * The steps of the app's start-up, as StartupController moves through them.
 */
public enum PPStartupState {
    Uninitialised,
    PickEndpoint,
    WaitingForOPDS,
    AutoDocumentLoading,
    LaunchLastDocument,
    LaunchNewDocument,
    LoadFailed,
    LaunchDocumentPicker,
    Launched
}
