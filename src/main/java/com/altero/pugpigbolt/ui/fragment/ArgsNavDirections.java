/*
 * A global action with its arguments in a plain Bundle. The timeline, storefront, saved timeline
 * and settings screens build their directions with this, so the argument keys they read in
 * onCreate are the ones they put here.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

final class ArgsNavDirections implements NavDirections {
    private final int actionId;
    private final Bundle arguments;

    ArgsNavDirections(int actionId, @NonNull Bundle arguments) {
        this.actionId = actionId;
        this.arguments = arguments;
    }

    @Override
    public int getActionId() {
        return actionId;
    }

    @NonNull
    @Override
    public Bundle getArguments() {
        return arguments;
    }
}
