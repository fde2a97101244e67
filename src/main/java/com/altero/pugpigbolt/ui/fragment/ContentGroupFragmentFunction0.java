/*
 * Wraps a NavController in a Kotlin Function0, so that invoking the function with no arguments
 * calls a static ContentGroupFragment method on that controller.
 */
package com.altero.pugpigbolt.ui.fragment;

import androidx.navigation.NavController;

import kotlin.jvm.functions.Function0;

public final class ContentGroupFragmentFunction0 implements Function0 {
    public final NavController navController;

    public ContentGroupFragmentFunction0(NavController navController) {
        this.navController = navController;
    }

    @Override
    public final Object invoke() {
        // The method's result is returned as is.
        return ContentGroupFragment._lambda$onMenuItemSaveClicked$20(navController);
    }
}
