/*
 * Meters free reads of locked stories whose meter is "default" by keeping a persistent map of
 * story ID to view count. read records a view, while isLocked and isPaywallUnlocked compare the
 * same map against the configured total. The constructor clears the map once the reset period has
 * passed since the first recorded view. BannerFragment registers with the manager to show how many
 * free stories remain, and fades out after the configured display time.
 */
package com.altero.pugpigbolt.net.paywall;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.FragmentMeteredPaywallBannerBinding;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.ui.fragment.PaywallFragment;
import com.altero.pugpigbolt.ui.util.AnimatorListener;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.TimeUtils;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;

public class MeteredPaywallManager implements PaywallManager {

	@Override
	public void read(Story story, Lifecycle lifecycle, Runnable completion) {
		// read and isLocked lock on the manager, so one call's load-modify-store of the map does
		// not interleave with another's on the same manager.
		synchronized (MeteredPaywallManager.this) {
			if (!story.isLocked()) {
				completion.run();
				return;
			}

			if(!story.meter().equals("default")){
				completion.run();
				return;
			}

			String storyId = story.getId();
			Dictionary unlockedPages = unlockedPages();
			String unlockedStoryViews = (String)unlockedPages.objectForKey(storyId);
			final int unlockedCount = unlockedPages.count();

			// Once the meter is spent, a new story is not recorded, but completion still runs,
			// because blocking is decided by isLocked and not here. Example: with a total of 3 and
			// stories a and b recorded, reading c records it, then reading d leaves three entries.
			if (unlockedStoryViews == null && unlockedCount >= parameters.meter().totalMeter) {
				completion.run();
				return;
			}

			// The first recorded story starts the reset period; after clearUnlockedPages empties
			// the map, the next read restarts it.
			if (unlockedCount == 0) {
				userDefaults.setLong(LocalDateTime.now().atZone(ZoneId.systemDefault()).toEpochSecond(), UserDefaultsMeterStartDateTime );
				userDefaults.synchronize();
			}

			// Per-story counts only grow. The meter compares the number of distinct stories, not
			// these counts, with the total.
			int storyViews = unlockedStoryViews != null ? Integer.parseInt(unlockedStoryViews) : 0;
			storyViews++;

			unlockedPages.setObject(storyViews, storyId);
			userDefaults.setObject(unlockedPages,UserDefaultsMeterUnlockedPageViewsKey);
			userDefaults.synchronize();

			// Listeners hear only when a new story is added. For example, with a total of 3, going
			// from 2 to 3 entries reports 0 remaining of 3, and re-reading a recorded story
			// reports nothing.
			if (unlockedCount != unlockedPages.count()) {
				for (OnUnlockedCountChangedListener listener : onUnlockedCountChangedListeners)
					listener.onChange(parameters.meter().totalMeter - unlockedPages.count(), parameters.meter().totalMeter);
			}

			completion.run();
		}
	}

	@Override
	public boolean isLocked(Story story) {
		synchronized (MeteredPaywallManager.this) {
			if (!story.isLocked())
				return false;

			if(!story.meter().equals("default"))
				return true;

			Dictionary unlockedStories = unlockedPages();
			String unlockedProductIdViews = (String) unlockedStories.objectForKey(story.getId());

			// Locked only when this story is unrecorded and the meter is already full, so a story
			// read before stays readable after the limit is reached.
			return !(unlockedProductIdViews != null || unlockedStories.count() < parameters.meter().totalMeter);
		}
	}

	@Override
	public boolean isPaywallUnlocked(Story story) {
		if (!story.isLocked())
			return false;

		if(!story.meter().equals("default"))
			return false;

		Dictionary unlockedStories = unlockedPages();
		String unlockedProductIdViews = (String)unlockedStories.objectForKey(story.getId());

		// True for a metered story already counted. Stories with another meter return false here
		// even though isLocked reports them locked.
		return unlockedProductIdViews != null;
	}

	@Override
	public Fragment getFragment(Story story) {
		return new PaywallFragment(story);
	}

	@Override
	public Fragment getBannerFragment(Story story) {
		return BannerFragment.create(story);
	}

	// Internals

	private final BoltConfig.Paywall.MeteredPaywallParameters parameters;
	private static final UserDefaults userDefaults = new UserDefaults();
	private final ArrayList<OnUnlockedCountChangedListener> onUnlockedCountChangedListeners = new ArrayList<>();

	public MeteredPaywallManager(BoltConfig.Paywall config) {
		parameters = (BoltConfig.Paywall.MeteredPaywallParameters) config.parameters;

		// With a reset period set, a stored start time older than that period clears the recorded
		// stories when the manager is built; a start time not above 0 skips the check.
		if(!TextUtils.isEmpty(parameters.meter().resetPeriod)) {
			long startDateTime = userDefaults.longForKey(UserDefaultsMeterStartDateTime);
			if(startDateTime > 0 && TimeUtils.hasElapsedAmountSinceInstant(TimeUtils.temporalAmountFromString(parameters.meter().resetPeriod), Instant.ofEpochSecond(startDateTime)))
				clearUnlockedPages();
		}
	}

	private static Dictionary unlockedPages() {
		// A missing stored map is treated as empty, so callers never get null.
		Dictionary dict = userDefaults.stringKeyValueDictionaryForKey(UserDefaultsMeterUnlockedPageViewsKey);
		if (dict == null)
			dict = new Dictionary();
		return dict;
	}

	// Internal util

	private interface OnUnlockedCountChangedListener {
		void onChange(int remaining, int total);
	}

	protected int getRemainingViews() {
		Dictionary unlockedPages = unlockedPages();
		// Clamped at 0 so a total lowered below the number already recorded reports none left
		// rather than a negative count.
		return Math.max(0, parameters.meter().totalMeter - unlockedPages.count());
	}

	protected int getTotalMeter () {
		return parameters.meter().totalMeter;
	}

	protected double getDisplayTime () {
		return parameters.meter().displayTime;
	}

	public static class BannerFragment extends Fragment {

		private static final String STORY = "com.altero.pugpigbolt.net.paywall.MeteredPaywallManager.BannerFragment.STORY";

		private FragmentMeteredPaywallBannerBinding binding;

		/**
		 * Kept in a field so the same reference can be removed from the manager's list in
		 * onDestroyView.
		 */
		final OnUnlockedCountChangedListener updateMessage = this::updateDescription;
		Story story;

		public static Fragment create(Story story) {
			BannerFragment fragment = new BannerFragment();
			Bundle args = new Bundle();
			// The story travels as its string form in the arguments and is rebuilt with new Story
			// in onCreateView, so it survives fragment re-creation.
			args.putString(STORY, story.toString());
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			binding = DataBindingUtil.inflate(inflater, R.layout.fragment_metered_paywall_banner, container, false);
			binding.setTheme(App.getTheme());

			// Assumes the app-wide paywall manager is this metered type. The listener added here
			// must be removed in onDestroyView, or the manager would keep calling into a discarded
			// binding.
			MeteredPaywallManager mgr = (MeteredPaywallManager) App.getPaywallManager();
			mgr.onUnlockedCountChangedListeners.add(updateMessage);

			updateDescription(mgr.getRemainingViews(), mgr.getTotalMeter());

			binding.getRoot().setOnClickListener(this::onCTATapped);
			binding.cta.setText(StringUtils.getNamedLocalisableString(paywallKey("banner_cta")));
			binding.cta.setOnClickListener(this::onCTATapped);
			App.getTheme().getPaywall_banner_cta_fontstyle().apply(binding.cta, 16);
			App.getTheme().getPaywall_banner_cta_fontstyle().transform(binding.cta);

			String storyStr = (getArguments()!=null)?getArguments().getString(STORY):null;
			if (!TextUtils.isEmpty(storyStr))
				story = new Story(storyStr);

			// A display time above 0.01 seconds fades the container. For example, 2.5 becomes a
			// 2500 ms delay, then a 500 ms fade to transparent, after which the container is
			// hidden; 0 keeps the banner shown.
			if (container != null && mgr.getDisplayTime() > 0.01) {
				container.animate()
					.setStartDelay((long)(mgr.getDisplayTime() * 1000))
					.setDuration(500)
					.alpha(0.f)
					.setListener(new AnimatorListener() {
						@Override
						public void onAnimationFinish() {
							container.setVisibility(View.GONE);
						}
					});
			}

			return binding.getRoot();
		}

		@Override
		public void onResume() {
			super.onResume();

			binding.getRoot().setClickable(true);
			binding.cta.setClickable(true);

			// Each resume reports the banner as shown, together with the current remaining count.
			App.getAnalytics().trackMeteredDisplayShown(
				story,
				((MeteredPaywallManager)App.getPaywallManager()).getRemainingViews());
		}

		private void updateDescription(int remaining, int total) {
			binding.description.setText(StringUtils.getLocalisableQuantityString(paywallKey("banner_status"), remaining, total));
		}

		private void onCTATapped(View v) {
			String action = StringUtils.getNamedLocalisableString(paywallKey("banner_cta_action_url"));
			if (!TextUtils.isEmpty(action)) {
				Uri uri = Uri.parse(action);
				App.handleDeepLink(getContext(), uri);
			}

			App.getAnalytics().trackMeterDisplayTapped(story);
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();

			MeteredPaywallManager mgr = (MeteredPaywallManager) App.getPaywallManager();
			mgr.onUnlockedCountChangedListeners.remove(updateMessage);
		}

		private String paywallKey(String suffix) {
			// Prefers an override-specific key when a string exists for it. For example, override
			// x gives metered_paywall_x_banner_cta, otherwise the key falls back to
			// metered_paywall_banner_cta.
			String paywallOverride = App.getAuth().paywallOverride();

			if (paywallOverride != null) {
				String key = "metered_paywall_" + paywallOverride + "_" + suffix;
				if (StringUtils.hasLocalisableString(key)) {
					return key;
				}
			}

			return "metered_paywall_" + suffix;
		}
	}

	public void clearUnlockedPages() {
		// Only the map is emptied; the start time stays until the next first read overwrites it.
		userDefaults.setObject(new Dictionary(), UserDefaultsMeterUnlockedPageViewsKey);
		userDefaults.synchronize();
	}

	private static final String UserDefaultsMeterUnlockedPageViewsKey = "com.altero.bolt.meteredpaywallmanager.unlockedpageviews";
	private static final String UserDefaultsMeterStartDateTime = "com.altero.bolt.meteredpaywallmanager.startday";

}
