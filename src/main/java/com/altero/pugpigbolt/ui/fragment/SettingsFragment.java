/*
 * A settings tab. Its items come from the tab's parameters.menu entries (each {type}), in config
 * order, under a banner with the app's name and version:
 *   darkmode (system/light/dark), fontsize (one of config font_sizes), spreads (PDF spreads on or
 *   off), signin (sign in, or sign out when signed in), subscriptions (manage store
 *   subscriptions), edit_timelines, custom_settings (admin tools), help (onboarding screens), and
 *   any key of config settings.settings_pages, which opens that page's URL.
 * Labels are the named strings settings_<type> (or settings_<key>), falling back to the type.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDirections;
import androidx.navigation.fragment.FragmentKt;

import com.google.android.material.appbar.MaterialToolbar;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.databinding.ViewSettingsBannerBinding;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.ThemeColor;
import com.altero.pugpigbolt.ui.tabs.BottomNavDelegate;
import com.altero.pugpigbolt.ui.util.Display;
import com.altero.pugpigbolt.ui.util.LogOutForm;
import com.altero.pugpigbolt.ui.views.MaterialToolbarExtKt;
import com.altero.pugpigbolt.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Builds its whole view in code: a toolbar over a scroll view whose rows are rebuilt from the
 * tab's menu array. As the bottom-nav delegate, it scrolls back to the top when its tab is
 * reselected.
 */
public class SettingsFragment extends Fragment implements BottomNavDelegate {

    /**
     * onCreate reads the bundle through these keys, so they have to match the names of the
     * navigation arguments that direction sets (the tab name and setIsRoot).
     */
    static final String ARG_NAME = "name";
    static final String ARG_IS_ROOT = "isRoot";

    /**
     * The tab name from the arguments drives the config lookup in buildItems, the
     * screen_title_<name> toolbar key and the "/t/<name>" analytics path.
     */
    private String name;
    private boolean isRoot;
    /**
     * The container and scroll view exist only between onCreateView and onDestroyView and are null
     * outside it, which is why buildItems and onReselected check them.
     */
    private LinearLayout itemsContainer;
    private NestedScrollView scrollView;
    /**
     * Registered on the application context in onCreateView and unregistered in onDestroyView;
     * left registered, it would keep calling buildItems after the view is gone.
     */
    private AppBroadcastReceiver authReceiver;

    /**
     * Start destination for a settings tab: the fragment id paired with arguments where isRoot is
     * true, which onCreateView hands negated to setUpWithNavController.
     */
    public static Pair<Integer, Bundle> create(@NonNull BoltConfig.CustomTab tab) {
        return new Pair<>(R.id.settings_fragment, direction(tab, true).getArguments());
    }

    public static NavDirections direction(@NonNull BoltConfig.CustomTab tab, boolean isRoot) {
        return NavGraphDirections.actionGlobalSettingsFragment(tab.name).setIsRoot(isRoot);
    }

    /**
     * Directions for a deep link into one settings item, /t/<settings tab>/<item>: the admin tools,
     * the timeline editor, or a configured settings page. Other items give null.
     */
    @Nullable
    public static NavDirections navDirection(@NonNull BoltConfig.CustomTab tab, @NonNull String item, @NonNull Uri uri) {
        // Only the two fixed tools and configured pages are deep-linkable; any other item, such as
        // darkmode or fontsize, returns null unless a settings page happens to use that key.
        switch (item) {
            case "custom_settings":
                return SettingsFragmentDirections.settingsToCustomSettings();
            case "edit_timelines":
                return SettingsFragmentDirections.settingsToEditTimelines();
            default:
                BoltConfig.SettingsConfig page = settingsPage(item);
                // The link's encoded query is carried onto the page URL. For example,
                // /t/settings/faq?a=1 opens the faq page's URL with query a=1, replacing any query
                // that URL had.
                return page != null ? pageDirection(tab, page, uri.getEncodedQuery()) : null;
        }
    }

    @Nullable
    private static BoltConfig.SettingsConfig settingsPage(String key) {
        // Linear search by key over the configured pages; the first match wins, so with duplicate
        // keys the earlier page is used, and no match returns null.
        for (BoltConfig.SettingsConfig page : App.getConfig().settings) {
            if (page.key.equals(key)) return page;
        }
        return null;
    }

    private static NavDirections pageDirection(BoltConfig.CustomTab tab, BoltConfig.SettingsConfig page, @Nullable String query) {
        Uri target = Uri.parse(page.url);
        // A null or empty query leaves the configured URL untouched, including any query it
        // already has.
        if (!TextUtils.isEmpty(query)) target = target.buildUpon().encodedQuery(query).build();
        // Opens the page as web content under the settings theme colours; the path argument is
        // built as /t/<tab>/<key>, the same shape navDirection resolves, and the title falls back
        // through label.
        return NavGraphDirections.actionGlobalWebContent(
                        target.toString(),
                        "Settings",
                        "/t/" + tab.name + "/" + page.key,
                        new ThemeColor(c -> c.getSettings_backgroundColour()),
                        new ThemeColor(c -> c.getSettings_toolbar_tintColour()),
                        new ThemeColor(c -> c.getSettings_toolbar_backgroundColour()))
                .setTitle(label(page.key))
                .setToolbarFont("settings_toolbar_titleFont");
    }

    /**
     * For type "help" this reads the named string settings_help; when that comes back null or
     * empty, the raw type "help" is shown instead.
     */
    private static String label(String type) {
        String text = StringUtils.getNamedLocalisableString("settings_" + type);
        return TextUtils.isEmpty(text) ? type : text;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments become an empty bundle, so name ends up null and isRoot false instead
        // of throwing.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        name = args.getString(ARG_NAME);
        isRoot = args.getBoolean(ARG_IS_ROOT, false);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(App.getTheme().getSettings_backgroundColour());

        MaterialToolbar toolbar = new MaterialToolbar(requireContext());
        // The title key is built from the tab name; with a null name, String.format produces
        // "screen_title_null".
        toolbar.setTitle(StringUtils.getNamedLocalisableString(String.format("screen_title_%s", name)));
        toolbar.setTitleTextColor(App.getTheme().getSettings_toolbar_tintColour());
        MaterialToolbarExtKt.setTint(toolbar, App.getTheme().getSettings_toolbar_tintColour());
        MaterialToolbarExtKt.setBackgroundColour(toolbar, App.getTheme().getSettings_toolbar_backgroundColour());
        MaterialToolbarExtKt.setUpWithNavController(toolbar, FragmentKt.findNavController(this), !isRoot);
        MaterialToolbarExtKt.applyEdgeToEdgePadding(toolbar, requireContext());
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        scrollView = new NestedScrollView(requireContext());
        itemsContainer = new LinearLayout(requireContext());
        itemsContainer.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(itemsContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A zero height with weight 1 makes the scroll view fill whatever height is left below the
        // toolbar.
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        // Sign in/out labels follow the auth state.
        authReceiver = AppBroadcastReceiver.register(App.getContext(), AppBroadcastReceiver.Action.AuthorisationUpdated, b -> buildItems());
        // Runs once now and again on every auth broadcast; each run clears the container first, so
        // repeated rebuilds never duplicate rows.
        buildItems();
        return root;
    }

    private void buildItems() {
        // Guards calls made while no view exists, after onDestroyView has nulled the container.
        if (itemsContainer == null) return;
        itemsContainer.removeAllViews();

        ViewSettingsBannerBinding banner = DataBindingUtil.inflate(getLayoutInflater(), R.layout.view_settings_banner, itemsContainer, false);
        banner.setTheme(App.getTheme());
        banner.bannerTitle.setText(StringUtils.getLocalisableString(R.string.app_name));
        // The subtitle shows the version name and code; for example, name 3.2.1 and code 45 give
        // "3.2.1 (45)". Locale.US keeps the digits ASCII.
        banner.bannerSubtitle.setText(String.format(Locale.US, "%s (%d)", App.getVersionName(), App.getVersionCode()));
        itemsContainer.addView(banner.getRoot());

        // When the tab is missing from config or has no menu array, the screen shows only the
        // banner.
        BoltConfig.CustomTab tab = App.getConfig().tab(name);
        JSONArray menu = tab != null ? tab.parameters.optJSONArray("menu") : null;
        if (menu == null) return;
        for (int i = 0; i < menu.length(); i++) {
            // Entries that are not objects, or that have no type, become an empty type, which goes
            // to addItem's default branch.
            JSONObject entry = menu.optJSONObject(i);
            String type = entry != null ? entry.optString("type") : "";
            addItem(tab, type);
        }
    }

    /**
     * Maps one menu type to at most one row; rows appear in menu order, and an unknown type with
     * no matching settings page adds nothing.
     */
    private void addItem(BoltConfig.CustomTab tab, String type) {
        switch (type) {
            case "darkmode":
                // The dark mode row is left out entirely when config reports dark mode as
                // unavailable.
                if (App.getConfig().darkModeIsAvailable()) addRow(label(type), this::chooseDarkMode);
                break;
            case "fontsize":
                addRow(label(type), this::chooseFontSize);
                break;
            case "spreads":
                addSpreadsSwitch(label(type));
                break;
            case "signin":
                // The signed-in state is read at build time; the auth broadcast rebuild then swaps
                // this row between sign-out (label key settings_signout) and sign-in.
                if (App.getAuth().isAuthorisedByThirdParty()) {
                    addRow(label("signout"), v -> LogOutForm.show(requireActivity(), null));
                } else {
                    addRow(label(type), v -> {
                        App.getAnalytics().trackLoginSelected(null, "Settings");
                        // navigate ignores null, so the row does nothing when auth offers no login
                        // directions.
                        navigate(App.getAuth().getLoginNavDirections());
                    });
                }
                break;
            case "subscriptions":
                addRow(label(type), v -> App.getAuth().manageSubscriptions(requireActivity()));
                break;
            case "edit_timelines":
                addRow(label(type), v -> navigate(SettingsFragmentDirections.settingsToEditTimelines()));
                break;
            case "custom_settings":
                addRow(label(type), v -> navigate(SettingsFragmentDirections.settingsToCustomSettings()));
                break;
            case "help":
                addRow(label(type), v -> navigate(NavGraphDirections.actionGlobalOnboarding().setSlideIn(true)));
                break;
            default:
                BoltConfig.SettingsConfig page = settingsPage(type);
                // A page opened from a row carries no query, unlike a deep link, which passes its
                // own query.
                if (page != null) addRow(label(type), v -> navigate(pageDirection(tab, page, null)));
                break;
        }
    }

    private TextView newRowText(String text) {
        TextView row = new TextView(requireContext());
        row.setText(text);
        // 17sp text with 16dp padding, tinted with the toolbar tint colour; addSpreadsSwitch
        // repeats the same styling so the rows match.
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        row.setTextColor(App.getTheme().getSettings_toolbar_tintColour());
        int padding = Display.dpToPixels(16);
        row.setPadding(padding, padding, padding, padding);
        return row;
    }

    private void addRow(String text, View.OnClickListener listener) {
        TextView row = newRowText(text);
        row.setOnClickListener(v -> {
            // Every tap is logged with the row's label and the tab path before the row's own
            // action runs.
            App.getAnalytics().trackSettingsItemSelected(text, "/t/" + name);
            listener.onClick(v);
        });
        itemsContainer.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void addSpreadsSwitch(String text) {
        SwitchCompat toggle = new SwitchCompat(requireContext());
        toggle.setText(text);
        toggle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        toggle.setTextColor(App.getTheme().getSettings_toolbar_tintColour());
        int padding = Display.dpToPixels(16);
        toggle.setPadding(padding, padding, padding, padding);
        // The initial state comes from the stored setting. The listener is attached afterwards, so
        // setting it here neither writes the value back nor logs analytics.
        toggle.setChecked(App.userAllowSpreadsSetting());
        toggle.setOnCheckedChangeListener((button, checked) -> {
            App.setUserAllowSpreadsSetting(checked);
            App.getAnalytics().trackSpreadModeToggle(checked ? "spreads" : "single");
        });
        itemsContainer.addView(toggle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void chooseDarkMode(View view) {
        // modes and labels correspond by index. current stays 0 (follow system) when the stored
        // value matches none of the three.
        final int[] modes = {AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_YES};
        String[] labels = {label("darkmode_system"), label("darkmode_light"), label("darkmode_dark")};
        int current = 0;
        for (int i = 0; i < modes.length; i++) {
            if (modes[i] == App.userDarkmodeSetting()) current = i;
        }
        new AlertDialog.Builder(requireContext())
                .setTitle(label("darkmode"))
                .setSingleChoiceItems(labels, current, (dialog, which) -> {
                    dialog.dismiss();
                    // Choosing the mode already in effect only closes the dialog; otherwise the
                    // mode is stored, tracked and applied app-wide through setDefaultNightMode.
                    if (modes[which] != App.userDarkmodeSetting()) {
                        App.setUserDarkmodeSetting(modes[which]);
                        App.getAnalytics().trackDarkModeToggle();
                        AppCompatDelegate.setDefaultNightMode(modes[which]);
                    }
                })
                .show();
    }

    private void chooseFontSize(View view) {
        final java.util.List<Double> sizes = App.getConfig().fontSizes;
        String[] labels = new String[sizes.size()];
        for (int i = 0; i < labels.length; i++) {
            // Sizes 0.85, 1.0 and 1.25 give "85%", "100%" and "125%". Math.round on a double
            // returns a long, which %d accepts.
            labels[i] = String.format(Locale.US, "%d%%", Math.round(sizes.get(i) * 100));
        }
        new AlertDialog.Builder(requireContext())
                .setTitle(label("fontsize"))
                .setSingleChoiceItems(labels, App.getConfig().fontSizeIndexForSize(App.activeFontSize()), (dialog, which) -> {
                    // The preselected entry comes from fontSizeIndexForSize on the active size.
                    // Unlike dark mode, choosing the current size still stores it and logs
                    // analytics.
                    dialog.dismiss();
                    App.setActiveFontSize(sizes.get(which));
                    App.getAnalytics().trackTextResize(sizes.get(which));
                })
                .show();
    }

    private void navigate(@Nullable NavDirections directions) {
        // Null directions are ignored, and navigation only goes ahead when canNavigate approves it
        // for the current controller.
        if (directions == null) return;
        NavController navController = FragmentKt.findNavController(this);
        if (com.altero.pugpigbolt.navigation.NavigationExtKt.canNavigate(navController, directions)) {
            navController.navigate(directions);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Uses the same "/t/<name>" path that addRow attaches to item taps.
        App.getAnalytics().setScreen("/t/" + name);
    }

    @Override
    public void onReselected() {
        // Does nothing before the view exists or after it is destroyed.
        if (scrollView != null) scrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering first, then nulling the views, means a later broadcast or reselect cannot
        // reach a destroyed view hierarchy.
        if (authReceiver != null) {
            authReceiver.unregister();
            authReceiver = null;
        }
        itemsContainer = null;
        scrollView = null;
    }
}
