package com.altero.pugpigbolt.ui.toast

import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.NavGraphDirections
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity

/**
 * Actions a toast can offer; `action` is run when its button is tapped.
 */
enum class ToastAction(val action: () -> Unit) {
    /** Opens the saved stories timeline in the foreground tab container. */
    GOTOSAVED({
        (App.foregroundActivity() as? TabContainerActivity)?.navigate(NavGraphDirections.actionGlobalSavedTimeline())
    });
}
