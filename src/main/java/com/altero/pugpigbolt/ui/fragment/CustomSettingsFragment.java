/*
 * Builds a settings screen of diagnostic and maintenance controls, each wired straight to app-wide
 * state reached through App: the admin code, push identifier, log level, cache, background
 * download, paywall, vouchers, consent, tooltips, plus a test notification, a forced crash and
 * showcase deep links. All views are bound and all listeners attached once in onCreateView, which
 * returns the inflated root. The binding field is the only state the lifecycle methods share:
 * onDestroyView clears it, and the delayed callback that enables the crash button checks for null
 * first. onResume reapplies the navigation bar colour each time the screen becomes visible.
 */
package com.altero.pugpigbolt.ui.fragment;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.FragmentKt;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppUtils;
import com.altero.pugpigbolt.databinding.FragmentCustomSettingsBinding;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.io.Log;
import com.altero.pugpigbolt.net.analytics.Push;
import com.altero.pugpigbolt.net.paywall.MeteredPaywallManager;
import com.altero.pugpigbolt.ui.views.MaterialToolbarExtKt;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.ThemeUtils;
import com.altero.pugpigbolt.work.BoltWorker;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class CustomSettingsFragment extends Fragment {

	/**
	 * Non-null only between onCreateView and onDestroyView; the delayed callback reads it through
	 * Optional so it does nothing once the view is gone.
	 */
	@Nullable
	private FragmentCustomSettingsBinding binding = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		binding = DataBindingUtil.inflate(inflater, R.layout.fragment_custom_settings, container, false);
		binding.setTheme(App.getTheme());

		// Colours the status bar to match the settings toolbar background for as long as this
		// screen is shown.
		ThemeUtils.themeStatusBar(requireActivity().getWindow(), App.getTheme().getSettings_toolbar_backgroundColour());

		MaterialToolbarExtKt.setUpWithNavController(binding.toolbar, FragmentKt.findNavController(this));
		MaterialToolbarExtKt.setTitle(binding.toolbar, StringUtils.getLocalisableString(R.string.custom_settings_title), App.getTheme().getSettings_toolbar_titleFont());
		binding.toolbar.setNavigationIcon(BoltTheme.getTintedDrawable(binding.toolbar.getNavigationIcon(), App.getTheme().getSettings_toolbar_tintColour()));

		MaterialToolbarExtKt.applyEdgeToEdgePadding(binding.toolbar, requireActivity());

		// Pad the options container so its content clears the system bars and display cutout
		ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
			Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
			binding.customOptionsContainer.setPadding(systemInsets.left, 0, systemInsets.right, systemInsets.bottom);
			return insets;
		});

		String adminCode = App.getAdminModeCode();

		binding.adminCodeInput.setText(adminCode);
		binding.adminCodeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { /* No action required */ }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke is saved at once, with no confirm step, and erasing the code
				// completely also switches configuration mode off.
				App.setAdminModeCode(s.toString());
				if (TextUtils.isEmpty(s)) {
					App.setConfigurationModeActive(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) { /* No action required */ }
		});

		binding.configurationModeContainer.setOnClickListener(v ->
				FragmentKt.findNavController(this).navigate(R.id.action_custom_settings_to_configuration_mode)
		);

		// Yields null when analytics or its push dispatcher is absent, so the next line yields a
		// null identifier in either case.
		Push pushDispatcher = Optional.ofNullable(App.getAnalytics()).map(e -> e.pushDispatcher).orElse(null);
		String pushId = Optional.ofNullable(pushDispatcher).map(Push::getPushIdentifier).orElse(null);

		boolean pushIdExists = !TextUtils.isEmpty(pushId);
		// Picks the label from the two lookups: an identifier gives "Copy", a dispatcher with an
		// empty identifier gives "No identifier", and no dispatcher gives "No provider".
		String pushIdButtonTitle = (pushIdExists ? "Copy" : (pushDispatcher != null) ? "No identifier" : "No provider");

		// The button is disabled unless an identifier exists, so the copy listener below only runs
		// with a non-empty pushId captured at view creation.
		binding.pushIdentifierButton.setEnabled(pushIdExists);
		binding.pushIdentifierButton.setText(pushIdButtonTitle);

		binding.pushIdentifierButton.setOnClickListener(v -> {
			ClipboardManager cb = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);

			ClipData data = ClipData.newPlainText("Push identifier", pushId);

			try {
				// Writing the clipboard can throw SecurityException; it is caught and shown as a
				// toast rather than crashing the screen.
				cb.setPrimaryClip(data);
			} catch (SecurityException e) {
				Toast.makeText(requireContext(), "Unable to access clipboard.", Toast.LENGTH_SHORT).show();
			}
		});

		if (binding.logLevel.getEditText() instanceof MaterialAutoCompleteTextView) {
			MaterialAutoCompleteTextView logLevelEditText = (MaterialAutoCompleteTextView) binding.logLevel.getEditText();

			// logLevels and logLevelStrings are both built from values() in declaration order, so
			// an index into the dropdown maps back to the same enum constant.
			List<Log.LogLevel> logLevels = Arrays.asList(Log.LogLevel.values());
			int currentLevelIndex = logLevels.indexOf(App.getLog().getUserLogLevel());
			String[] logLevelStrings = Arrays.stream(Log.LogLevel.values()).map(Log.LogLevel::name).toArray(String[]::new);

			logLevelEditText.setSimpleItems(logLevelStrings);
			// Passing false sets the text without filtering the dropdown's suggestions.
			logLevelEditText.setText(logLevelStrings[currentLevelIndex], false);
			logLevelEditText.setOnItemClickListener((adapterView, view, index, l) ->
					App.getLog().setUserLogLevel(logLevels.get(index))
			);
		}

		binding.clearFollowing.setText("Clear Following");
		// Removes every key-value entry whose key starts with "/my/".
		binding.clearFollowing.setOnClickListener(v -> App.INSTANCE.kvStore.removeWhere(key -> key.startsWith("/my/")));

		binding.clearCache.setText(StringUtils.getLocalisableString(R.string.custom_settings_clear_cache));
		binding.clearCache.setOnClickListener(v ->
				new Thread("Settings Empty Cache") {
					@Override
					public void run() {
						App.getDownloader().getCache().reduceCacheSizeByRemovingOldestItems(0L, Collections.emptySet());
					}
				}.start()
		);

		binding.forceBackgroundDownload.setText(StringUtils.getLocalisableString(R.string.custom_settings_force_background_download));
		binding.forceBackgroundDownload.setOnClickListener(v -> BoltWorker.forceBackgroundUpdate());

		if (AppUtils.isDebugMode()) {
			// Debug builds only: holding the clear-cache button for 5000 ms resets the metered
			// paywall. Lifting or cancelling the touch sooner removes the pending runnable, and
			// returning false lets the normal click (clearing the cache) still fire.
			binding.clearCache.setOnTouchListener(new View.OnTouchListener() {
				private final Handler mHandler = new Handler(Looper.getMainLooper());

				private final Runnable run = () -> {
					// Does nothing, not even a toast, when the current paywall manager is not a
					// MeteredPaywallManager.
					if (App.getPaywallManager() instanceof MeteredPaywallManager) {
						((MeteredPaywallManager) App.getPaywallManager()).clearUnlockedPages();
						Toast.makeText(requireContext(), "The metered paywall has reset.", Toast.LENGTH_SHORT).show();
						App.getLog().d("CustomSettingsFragment - %s.", "The metered paywall has reset.");
					}
				};

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							mHandler.postDelayed(run, 5000);
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							mHandler.removeCallbacks(run);
					}

					return false;
				}
			});
		}

		binding.clearVoucherCodes.setVisibility(App.getAuth().isVouchersEnabled() ? View.VISIBLE : View.GONE);
		binding.clearVoucherCodes.setText("Clear Voucher Codes");
		binding.clearVoucherCodes.setOnClickListener(v ->
				App.getAuth().clearVouchers());

		// Hidden without notification permission; its text and listener are still set below but
		// cannot be reached.
		if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
			binding.testNotification.setVisibility(View.GONE);
		}

		binding.testNotification.setText("Show Test Notification");
		binding.testNotification.setOnClickListener(v -> {

			Context ctx = requireContext();
			String androidBuildId = ctx.getString(R.string.bitrise_build_number);

			// An empty build number leaves the "%s" slot empty; otherwise it becomes "Build
			// <number>" followed by a blank line.
			if (!androidBuildId.isEmpty()) {
				androidBuildId = ("Build " + androidBuildId + "\n\n");
			}

			String title = "Version Information";
			// The app id has every "." replaced with the one-dot-leader character (U+2024) before
			// it goes into the first line of the text.
			String versionText = String.format(Locale.getDefault(), "%s\n" +
							"Version: %s (%s) (%s)\n\n" +
							"%s" +
							"Bolt: %s (%s) (Bolt Timeline: '%s')\n\n" +
							"%s",
					App.getAppId().replace(".", "\u2024"),
					App.getVersionName(),
					ctx.getResources().getInteger(R.integer.app_version_code),
					ctx.getString(R.string.app_build_type),
					androidBuildId,
					"5.6.0",
					"6613f0a8",
					App.getBoltTimelineOrStorefrontVersion(),
					WebViewHelper.getDefaultUserAgent()
			);

			// Passes the same fixed id, 1111, on every tap, with the version text as both body
			// arguments.
			AppUtils.showNotification(requireContext(), 1111, title, versionText, versionText, null);
		});

		binding.forceCrash.setText(StringUtils.getLocalisableString(R.string.custom_settings_force_crash));
		binding.forceCrash.setOnClickListener(v -> {
			// Throws from a click listener, so the exception is uncaught on the main thread and
			// ends the process.
			throw new RuntimeException("Test Crash");
		});

		// Enables the crash button 3000 ms after the view is created; the null check skips this if
		// the view was destroyed in between.
		App.runDelayedOnMainThread(() -> Optional.ofNullable(binding).ifPresent(bnd -> bnd.forceCrash.setEnabled(true)), 3000);

		binding.previewFeaturesButton.setVisibility(View.VISIBLE);
		binding.previewFeaturesButton.setText("Preview Features");
		binding.previewFeaturesButton.setOnClickListener(v -> App.handleDeepLink(App.foregroundActivity(), Uri.parse((App.INSTANCE.sourceBaseUrl + "/bolt/preview.html"))));

		binding.adShowcaseButton.setVisibility(View.VISIBLE);
		binding.adShowcaseButton.setText("Ad Showcase");
		binding.adShowcaseButton.setOnClickListener(v -> App.handleDeepLink(App.foregroundActivity(), Uri.parse((App.INSTANCE.sourceBaseUrl + "/bolt/showcase/content.html"))));

		// Shown only when an ad provider exists and reports it can debug; the click checks
		// getContext because the fragment may be detached by then.
		if(App.getAdProvider() != null && App.getAdProvider().canDebug()) {
			binding.adDebugModeButton.setVisibility(View.VISIBLE);
			binding.adDebugModeButton.setText("Enable Ad Debugging");
			binding.adDebugModeButton.setOnClickListener(v -> {
				if(getContext() != null) {
					App.getAdProvider().debug(getContext());
				}
			});
		}

		binding.consentShowcaseButton.setVisibility(View.VISIBLE);
		binding.consentShowcaseButton.setText("Consent Showcase");
		binding.consentShowcaseButton.setOnClickListener(v -> App.handleDeepLink(App.foregroundActivity(), Uri.parse((App.INSTANCE.sourceBaseUrl + "/bolt/showcase/consent.html"))));

		if(App.INSTANCE.consentProvider != null) {
			binding.consentResetButton.setVisibility(View.VISIBLE);
			binding.consentResetButton.setText("Reset Consent Status");
			binding.consentResetButton.setOnClickListener(v -> {
				// After clearing consent, analytics is set back to the configured default tracking
				// state.
				App.INSTANCE.consentProvider.reset();
				App.getAnalytics().setEnabled(App.getConfig().analyticsTrackingDefault);
			});
		}

		binding.tipResetButton.setText("Reset Tooltips");
		binding.tipResetButton.setOnClickListener(v -> App.INSTANCE.tooltipManager.clearSeenTips());

		return binding.getRoot();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the views so the fragment holds no reference to them after the view is
		// destroyed.
		binding = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Applied on every resume, not just once, so the navigation bar colour is set again when
		// returning to this screen.
		ThemeUtils.themeNavigationBar(requireActivity().getWindow(), App.getTheme().getSettings_backgroundColour());
	}
}
