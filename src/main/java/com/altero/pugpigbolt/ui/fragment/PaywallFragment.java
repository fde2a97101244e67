/*
 * Builds the paywall screen from localisable strings, theme font styles and the current Auth
 * state, deciding for each button and text whether to show it. onCreateView inflates the binding,
 * sets the fixed texts and dismiss handlers, runs bindView once and registers an auth-change
 * listener that reruns it; onResume reruns it as well. onDestroyView removes that listener and
 * clears the binding, and bindView skips its work while the binding is null. Every text key is
 * resolved through paywallKey, and dismissing pops the parent fragment's back stack.
 */
package com.altero.pugpigbolt.ui.fragment;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.NavGraphDirections;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.databinding.FragmentPaywallBinding;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.domain.FeedReference;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.net.Auth;
import com.altero.pugpigbolt.util.MarkdownLinkParser;
import com.altero.pugpigbolt.util.StringUtils;

public class PaywallFragment extends Fragment {

  /**
   * Constant names must match the theme setting exactly, because resolved uses valueOf, which is
   * case sensitive.
   */
  enum PaywallSubscribeButtonVisibility {
    normal,
    hidden,
    dynamic;

    /**
     * Returns normal for a null or unknown value; for example "Hidden" with a capital H makes
     * valueOf throw, and normal is returned.
     */
    static PaywallSubscribeButtonVisibility resolved(String visibility) {
      if (visibility != null) {
        try {
          return PaywallSubscribeButtonVisibility.valueOf(visibility);
        } catch (IllegalArgumentException error) {
          // fall back to normal visibility
        }
      }
      return normal;
    }
  }

  /**
   * Null before onCreateView and again after onDestroyView; the bind methods treat null as
   * "nothing to update".
   */
  private FragmentPaywallBinding binding = null;
  /**
   * Only the one-argument constructor sets this, so a fragment made with the no-argument
   * constructor has a null story, which hides the purchase button and skips the feed check for the
   * subscribe button.
   */
  private Story story;

  public PaywallFragment() {
  }

  public PaywallFragment(Story story) {
    this.story = story;
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    binding = DataBindingUtil.inflate(inflater, R.layout.fragment_paywall, container, false);
    binding.setTheme(App.getTheme());

    // Resolved once, when the view is created, so an override that changes later is not reflected
    // in this link text.
    String thirdPartyLoginLink = StringUtils.getNamedLocalisableString(paywallKey("already_subscribed_third_party_login"));

    Context ctx = getContext();

    // Links in the already-subscribed text are tagged with the "Paywall" source and the current
    // story, which may be null.
    App.DeepLinkSource deepLinkSource = new App.DeepLinkSource("Paywall",story);

    // Without a context the already-subscribed text is never set, though its visibility is still
    // decided in bindAlreadySubscribed.
    if (ctx != null) {
      binding.paywallAlreadySubscribed.setText(MarkdownLinkParser.spannedStringFromMarkdownString(ctx,deepLinkSource,thirdPartyLoginLink, MarkdownLinkParser.LinkBehaviour.app,
          App.getTheme().getPaywall_already_subscribed_linkColour(), App.getTheme().getPaywall_already_subscribed_link_fontstyle()));
    }

    // An empty title hides the view; otherwise the same key is looked up a second time to fill the
    // text.
    if ((StringUtils.getNamedLocalisableString(paywallKey("title"))).isEmpty()){
      binding.paywallTitle.setVisibility(GONE);
    }else{
      binding.paywallTitle.setText(StringUtils.getNamedLocalisableString(paywallKey("title")));
    }

    // Needed so the link spans built from the markdown react to taps instead of rendering as plain
    // text.
    binding.paywallAlreadySubscribed.setMovementMethod(LinkMovementMethod.getInstance());


    binding.paywallCancelButton.setText(StringUtils.getNamedLocalisableString(paywallKey("cancel")));
    // Only when not hosted inside a PaywallDialogFragment does the background get the full-screen
    // mask colour.
    if (!(getParentFragment() instanceof PaywallDialogFragment)) {
      binding.paywallBackground.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.fullscreen_mask_color, null));
    }
    // A background tap closes without any analytics call, unlike the cancel button, which reports
    // the dismissal first.
    binding.paywallBackground.setOnClickListener(view -> close());
    binding.paywallCancelButton.setOnClickListener(view -> {
      App.getAnalytics().trackPaywallDismissed(story);
      close();
    });

    bindView();

    // Keyed by hashCode so onDestroyView can remove the same listener; until then bindView's null
    // check covers a callback arriving after the binding is cleared.
    App.getAuth().addOnAuthChanged(hashCode(), donotcare -> {
      bindView();
    });

    return binding.getRoot();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Rebinds so that auth or store state that changed while the fragment was not resumed is
    // shown.
    bindView();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    App.getAuth().removeOnAuthChanged(hashCode());
    this.binding = null;
  }

  private void bindView() {
    if (binding != null) {
      bindIntro();
      bindMessage();
      bindExtraActions();
      bindExternalLinks();
      bindAlreadySubscribed();
      bindPurchaseOptions();
      bindSubscriptionOptions();
    }
  }

  private void bindIntro() {
    if (binding == null) {
      return;
    }
    Auth auth = App.getAuth();
    // An upgrade introduction needs an Auth, no active third-party subscription and an available
    // upgrade; if a third-party subscription is active, the plain introduction is used.
    boolean upgrade = auth != null && !auth.isThirdPartySubscriptionActive() && auth.isSubscriptionUpgradeAvailable();
    binding.paywallIntroduction.setText(StringUtils.getNamedLocalisableString(paywallKey(upgrade ? "upgrade_introduction" : "introduction")));
  }

  private void bindMessage() {
    if (binding == null) {
      return;
    }
    Auth auth = App.getAuth();
    // The upgrade message wins when non-empty, otherwise the subscription message is used; with no
    // Auth the message is null and the view is hidden.
    String message = auth != null ? (TextUtils.isEmpty(auth.getPaywallUpgradeMessage()) ? auth.subscriptionMessage() : auth.getPaywallUpgradeMessage())  : null;
    if (!TextUtils.isEmpty(message)) {
      binding.paywallMessage.setText(message);
      binding.paywallMessage.setVisibility(VISIBLE);
    } else {
      // The text is cleared as well as hidden, so a message from an earlier bind cannot reappear
      // later.
      binding.paywallMessage.setText(null);
      binding.paywallMessage.setVisibility(GONE);
    }
  }

  private void bindExtraActions() {
    String extraActionUrlLink = StringUtils.getNamedLocalisableString(paywallKey("extra_action_url"));

    // With an empty extra_action_url the button is hidden, but its text, style and click listener
    // are still set.
    binding.paywallActionButton.setVisibility(extraActionUrlLink.isEmpty() ? GONE : VISIBLE);
    BoltTheme.FontStyle fontStyle = App.getTheme().paywall_extra_action_button_fontstyle;
    binding.paywallActionButton.setText(fontStyle.transform(StringUtils.getNamedLocalisableString(paywallKey("extra_action"))));
    fontStyle.apply(binding.paywallActionButton, 14);

    binding.paywallActionButton.setOnClickListener(v -> {
      App.getAnalytics().trackPaywallActionTapped(story);
      // The URL string captured at bind time is parsed only when the button is tapped.
      App.handleDeepLink(App.foregroundActivity(), Uri.parse(extraActionUrlLink));
    });
  }

  private void bindExternalLinks() {
    // Shown only when Auth allows the external purchase link and the theme's subscribe visibility
    // rule permits it.
    boolean visible = App.getAuth().allowExternalPurchaseLink() && subscribeButtonVisibilityAllowed();
    binding.paywallElButton.setVisibility(!visible ? GONE : VISIBLE);
    BoltTheme.FontStyle fontStyle = App.getTheme().paywall_el_button_fontstyle;
    binding.paywallElButton.setText(fontStyle.transform(StringUtils.getNamedLocalisableString(paywallKey("action_el"))));
    fontStyle.apply(binding.paywallElButton, 14);

    binding.paywallElButton.setOnClickListener(view -> {
      App.getAnalytics().trackSubscriptionClicked();
      // The target is the app's source base URL with "/c/subscribe/el" appended.
      App.handleDeepLink(App.foregroundActivity(), Uri.parse(App.INSTANCE.sourceBaseUrl + "/c/subscribe/el"));
    });
  }

  private void bindAlreadySubscribed() {
    if (binding == null) {
      return;
    }
    App.getTheme().getPaywall_already_subscribed_fontstyle().apply(binding.paywallAlreadySubscribed, 16);
    // Styled on every bind, but visible only when Auth exists and reports eligibility for
    // third-party sign-in.
    boolean visible = App.getAuth() != null && App.getAuth().isEligibleForThirdPartySignIn();
    binding.paywallAlreadySubscribed.setVisibility(!visible ? GONE : VISIBLE);
  }

  private boolean subscribeButtonVisibilityAllowed() {

    PaywallSubscribeButtonVisibility visibility = PaywallSubscribeButtonVisibility.resolved(App.getTheme().paywall_subscribe_button_visibility);

    // normal and any other value give true, hidden gives false, and dynamic gives true only when
    // extra_action_url is empty, so under dynamic the subscribe buttons and the extra action
    // button are never shown together.
    switch (visibility) {
      case normal:
      default:
        return true;
      case dynamic:
        String extraActionUrlLink = StringUtils.getNamedLocalisableString(paywallKey("extra_action_url"));
        return extraActionUrlLink.isEmpty();
      case hidden:
        return false;
    }
  }

  private void bindSubscriptionOptions() {
    if (binding == null) {
      return;
    }
    Auth auth = App.getAuth();
    // Requires an Auth, store subscription eligibility and the theme visibility rule; any failure
    // skips straight to hiding the button.
    boolean visible = auth != null && auth.isEligibleForStoreSubscriptionPurchase() && subscribeButtonVisibilityAllowed();
    if (visible) {
      // The upgrade key is used when an upgrade is available, with product pricing values
      // substituted into the text.
      String subscribeText = StringUtils.getNamedLocalisableStringWithSubstitutions(paywallKey(auth.isSubscriptionUpgradeAvailable() ? "subscription_upgrade" : "action"), App.getAuth().productPricingSubstitutions());
      BoltTheme.FontStyle fontStyle = App.getTheme().getPaywall_subscribe_button_fontstyle();
      binding.paywallSubscribeButton.setText(fontStyle.transform(subscribeText));
      fontStyle.apply(binding.paywallSubscribeButton,14);
      // A text that resolves to empty hides the button even though the earlier checks passed.
      visible = !TextUtils.isEmpty(subscribeText);

      if (visible) {
        // A story whose feed is found and has no subscriptions hides the button; with no story or
        // no matching feed, visibility stays as it was, for example true.
        FeedReference feedReference = story != null ? App.getCatalogFeed().getFeedByFeedIdSynchronously(story.getFeedId()) : null;
        visible = feedReference != null ? feedReference.hasSubscriptions() : visible;
      }

      if (visible) {
        binding.paywallSubscribeButton.setOnClickListener(view -> {
          App.getAnalytics().trackSubscriptionClicked();
          // Inside the dialog the paywall is popped first, and navigation then goes through this
          // fragment's own controller.
          if (getParentFragment() instanceof  PaywallDialogFragment) {
            close();
          }
          NavController navController = NavHostFragment.findNavController(this);
          navController.navigate(NavGraphDirections.actionGlobalSubscribe());
        });
      }
    }
    // Set once after every check, so an early failure and a late one both end in GONE.
    binding.paywallSubscribeButton.setVisibility(!visible ? GONE : VISIBLE);
  }

  private void bindPurchaseOptions() {
    if (binding == null) {
      return;
    }
    boolean visible = false;
    // The purchase button needs a story, an Auth and an enabled store; otherwise it stays hidden.
    if (story != null && App.getAuth() != null && App.getAuth().isStoreEnabled()) {
      String productId = App.getAuth().storeProductId(story.getFeedId());
      // The price is looked up only when a product id exists, and both must be non-empty for the
      // button to show.
      String price = !TextUtils.isEmpty(productId) ? App.getAuth().storePrice(productId) : null;
      if (!TextUtils.isEmpty(productId) && !TextUtils.isEmpty(price)) {
        BoltTheme.FontStyle fontStyle = App.getTheme().getPaywall_purchase_button_fontstyle();
        // The store price is passed as a formatting argument to the purchase text.
        binding.paywallPurchaseButton.setText(fontStyle.transform(StringUtils.getNamedLocalisableString(paywallKey("purchase"), price)));
        fontStyle.apply(binding.paywallPurchaseButton,14);
        visible = true;
        // Captured when binding, so the click handler uses the host type as it was at that time.
        boolean dismiss = getParentFragment() instanceof PaywallDialogFragment;
        binding.paywallPurchaseButton.setOnClickListener(view -> {
          // story is checked again at tap time before it is used for analytics and the feed
          // lookup.
          if (story == null) {
            return;
          }
          App.getAnalytics().trackSinglePurchaseSelected(productId, story);
          // The purchase starts inside the feed callback, and in the dialog case the paywall
          // closes only after storePurchase has been called.
          App.getCatalogFeed().getFeedByFeedId(story.getFeedId(), feedReference -> {
            App.getAuth().storePurchase(getActivity(), feedReference);
            if (dismiss) {
              close();
            }
          });
        });
      }
    }
    binding.paywallPurchaseButton.setVisibility(!visible ? GONE : VISIBLE);
  }

  /**
   * Pops the parent fragment's navigation controller rather than this fragment's; with no parent
   * nothing happens.
   */
  private void close() {
    Fragment parentFragment = this.getParentFragment();
    if (parentFragment != null) {
      NavController navController = NavHostFragment.findNavController(parentFragment);
      navController.popBackStack();
    }
  }

  /**
   * With override "x" and base "title", the key is "paywall_x_title" if that string exists,
   * otherwise "paywall_title"; a null override always gives the plain key.
   */
  private String paywallKey(String baseName) {
    String override = App.getAuth().paywallOverride();
    if (override != null) {

      String key = "paywall_" + override + "_" + baseName;
      if (StringUtils.hasLocalisableString(key)) {
        return key;
      }
    }
    return "paywall_" + baseName;
  }
}
