/*
 * The navigation host of one bottom-navigation tab. MultiStackNavController adds one per tab,
 * tagged with the tab name, and detaches/attaches it as tabs change, so each tab keeps its own back
 * stack. The host inflates the app's navigation graph, starts it at the destination that matches
 * the tab's type (each destination's create(tab) gives its id and arguments), and reports every
 * destination change back to the controller so back handling and the nav bar follow the visible
 * tab. Arguments passed in tabArgs (a deep link into the tab) are laid over the start arguments.
 */
package com.altero.pugpigbolt.ui.tabs;

import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.fragment.NavHostFragment;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.ui.fragment.SavedTimelineFragment;
import com.altero.pugpigbolt.ui.fragment.SettingsFragment;
import com.altero.pugpigbolt.ui.fragment.StorefrontGroupFragment;
import com.altero.pugpigbolt.ui.fragment.TimelineGroupFragment;
import com.altero.pugpigbolt.ui.fragment.WebViewFragment;

public class TabFragment extends NavHostFragment implements NavController.OnDestinationChangedListener {

    /**
     * Start destination id and arguments for a tab, chosen by the tab's type. Tab types with no
     * screen give null.
     */
    @Nullable
    public static Pair<Integer, Bundle> startDestination(@NonNull BoltConfig.CustomTab tab) {
        switch (tab.type) {
            case timeline:
            case following:
                return TimelineGroupFragment.create(tab);
            case saved_timeline:
                return SavedTimelineFragment.create(tab);
            case storefront:
                return StorefrontGroupFragment.create(tab);
            case settings:
                return SettingsFragment.create(tab);
            case webview:
            case unmanaged_webview:
            case clips:
                return WebViewFragment.create(tab);
            default:
                return null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // NavHostFragment builds the controller (and restores its saved back stack) here; the graph
        // is set afterwards, which re-creates a restored back stack or navigates to the start.
        super.onCreate(savedInstanceState);

        TabFragmentArgs args = TabFragmentArgs.fromBundle(requireArguments());
        BoltConfig.CustomTab tab = App.getConfig().tab(args.getName());
        NavController navController = getNavController();
        NavGraph graph = navController.getNavInflater().inflate(R.navigation.nav_graph);

        Bundle startArgs = null;
        Pair<Integer, Bundle> start = tab != null ? startDestination(tab) : null;
        if (start != null) {
            graph.setStartDestination(start.first);
            startArgs = start.second != null ? start.second : new Bundle();
            // Deep link arguments for this tab replace the tab's own defaults.
            if (args.getTabArgs() != null) {
                startArgs.putAll(args.getTabArgs());
            }
        } else {
            App.getLog().w("TabFragment: no start destination for tab %s", args.getName());
        }

        navController.setGraph(graph, startArgs);
        navController.addOnDestinationChangedListener(this);
    }

    @Override
    public void onDestinationChanged(@NonNull NavController controller, @NonNull NavDestination destination, @Nullable Bundle arguments) {
        // The activity's controller is created after fragments restored by the system, so it is
        // looked up at each change rather than kept.
        FragmentActivity activity = getActivity();
        if (activity instanceof TabContainerActivity) {
            MultiStackNavController multiStackNavController = ((TabContainerActivity) activity).multiStackNavController;
            if (multiStackNavController != null) {
                multiStackNavController.onDestinationChanged(controller);
            }
        }
    }

    @Override
    public void onDestroy() {
        getNavController().removeOnDestinationChangedListener(this);
        super.onDestroy();
    }
}
