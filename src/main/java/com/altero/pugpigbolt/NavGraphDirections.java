/*
 * Builds the NavDirections objects for the navigation graph's global actions. Each static factory
 * returns either a plain ActionOnlyNavDirections, which carries only an action id, or an instance
 * of a nested class that keeps its arguments in a private HashMap keyed by bundle key. Required
 * arguments enter the map in the private constructor and in their setters, which throw
 * IllegalArgumentException on null. Optional arguments enter through chained setters that return
 * the same object. getArguments copies the map into a new Bundle and writes each unset optional
 * argument's default (null, false or 0), while getActionId names the R.id action the navigator
 * follows. equals, hashCode and toString read through the same getters, so they reflect exactly
 * what the map holds.
 */
package com.altero.pugpigbolt;

import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.altero.pugpigbolt.domain.ThemeColor;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The global actions of nav_graph (res/navigation/nav_graph.xml), in the form the navigation
 * Safe Args generator gives them. Each destination's *Directions class hands on to these methods.
 * Keep it in step with the graph: action ids, argument names, types, nullability and defaults.
 */
public class NavGraphDirections {
  /**
   * Private, so the class is never instantiated and callers reach every action through the static
   * methods below.
   */
  private NavGraphDirections() {
  }

  /**
   * Actions without arguments get an ActionOnlyNavDirections holding just the action id, so their
   * argument bundle is empty.
   */
  @NonNull
  public static NavDirections actionGlobalAnalyticsConsent() {
    return new ActionOnlyNavDirections(R.id.action_global_analytics_consent);
  }

  /**
   * payload is required. The nested constructor throws IllegalArgumentException on null before any
   * object is returned, so a caller never holds an instance without a payload.
   */
  @NonNull
  public static ActionGlobalAudioActions actionGlobalAudioActions(@NonNull String payload) {
    return new ActionGlobalAudioActions(payload);
  }

  @NonNull
  public static NavDirections actionGlobalAudioPlayer() {
    return new ActionOnlyNavDirections(R.id.action_global_audio_player);
  }

  @NonNull
  public static NavDirections actionGlobalLiveAudioPlayer() {
    return new ActionOnlyNavDirections(R.id.action_global_live_audio_player);
  }

  @NonNull
  public static NavDirections actionGlobalConsentWall() {
    return new ActionOnlyNavDirections(R.id.action_global_consent_wall);
  }

  /**
   * timelineSetId is required and is checked by the nested constructor the same way payload is for
   * the audio actions.
   */
  @NonNull
  public static ActionGlobalTimelineSet actionGlobalTimelineSet(@NonNull String timelineSetId) {
    return new ActionGlobalTimelineSet(timelineSetId);
  }

  @NonNull
  public static NavDirections actionGlobalLog() {
    return new ActionOnlyNavDirections(R.id.action_global_log);
  }

  @NonNull
  public static NavDirections actionGlobalLogin() {
    return new ActionOnlyNavDirections(R.id.action_global_login);
  }

  /**
   * Returns an instance whose map starts empty. Until setSlideIn is called, both the bundle and
   * getSlideIn report false.
   */
  @NonNull
  public static ActionGlobalOnboarding actionGlobalOnboarding() {
    return new ActionGlobalOnboarding();
  }

  /**
   * story is required. The returned object can be given a different story later through setStory,
   * which applies the same null check.
   */
  @NonNull
  public static ActionGlobalPaywallDialog actionGlobalPaywallDialog(@NonNull String story) {
    return new ActionGlobalPaywallDialog(story);
  }

  /**
   * No argument is required here. An instance built with no setter calls still produces a bundle
   * with a null "code" entry.
   */
  @NonNull
  public static ActionGlobalRedeemVoucher actionGlobalRedeemVoucher() {
    return new ActionGlobalRedeemVoucher();
  }

  @NonNull
  public static NavDirections actionGlobalSubscribe() {
    return new ActionOnlyNavDirections(R.id.action_global_subscribe);
  }

  /**
   * All six arguments are optional. With no setters called, the bundle holds null for the five
   * strings and false for retainCarouselState.
   */
  @NonNull
  public static ActionGlobalContentGroup actionGlobalContentGroup() {
    return new ActionGlobalContentGroup();
  }

  /**
   * Both arguments are optional. The bundle defaults are a null "images" string and an "index" of
   * 0.
   */
  @NonNull
  public static ActionGlobalImageGalleryFragment actionGlobalImageGalleryFragment() {
    return new ActionGlobalImageGalleryFragment();
  }

  @NonNull
  public static ActionGlobalDynamicTimeline actionGlobalDynamicTimeline() {
    return new ActionGlobalDynamicTimeline();
  }

  /**
   * Takes six required arguments, all checked for null in the nested constructor. The optional
   * title, toolbarFont and isUnmanaged are set afterwards on the returned object.
   */
  @NonNull
  public static ActionGlobalWebContent actionGlobalWebContent(
      @NonNull String targetUri,
      @NonNull String source,
      @NonNull String analyticsScreenName,
      @NonNull ThemeColor backgroundColour,
      @NonNull ThemeColor toolbarTintColour,
      @NonNull ThemeColor toolbarBackgroundColour) {
    return new ActionGlobalWebContent(targetUri, source, analyticsScreenName, backgroundColour, toolbarTintColour, toolbarBackgroundColour);
  }

  @NonNull
  public static NavDirections actionGlobalWebLogin() {
    return new ActionOnlyNavDirections(R.id.action_global_web_login);
  }

  @NonNull
  public static ActionGlobalSavedTimeline actionGlobalSavedTimeline() {
    return new ActionGlobalSavedTimeline();
  }

  /**
   * The group is required and ends up under the bundle key "name", not "group". isRoot can be
   * added with setIsRoot.
   */
  @NonNull
  public static ActionGlobalSettingsFragment actionGlobalSettingsFragment(@NonNull String group) {
    return new ActionGlobalSettingsFragment(group);
  }

  /**
   * The group is required and is stored under "name". An optional selected tag under "feedId" and
   * isRoot can be chained on afterwards.
   */
  @NonNull
  public static ActionGlobalStorefrontGroup actionGlobalStorefrontGroup(@NonNull String group) {
    return new ActionGlobalStorefrontGroup(group);
  }

  @NonNull
  public static ActionGlobalTimelineGroup actionGlobalTimelineGroup() {
    return new ActionGlobalTimelineGroup();
  }

  /**
   * isScrollable is a primitive, so it needs no null check, but it is stored in the constructor
   * like the two required strings.
   */
  @NonNull
  public static ActionGlobalWebView actionGlobalWebView(
      @NonNull String name,
      @NonNull String url,
      boolean isScrollable) {
    return new ActionGlobalWebView(name, url, isScrollable);
  }

  /**
   * Directions for the audio-actions action with one required string argument, payload. Arguments
   * live in the map only while this object is built up and are handed over as a Bundle by
   * getArguments.
   */
  public static class ActionGlobalAudioActions implements NavDirections {
    /**
     * Raw map from bundle key to argument value. Each getter casts its value back, and equals
     * compares both whether a key is present and what it maps to.
     */
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionGlobalAudioActions(@NonNull String payload) {
      // The check runs before the put, so a null never reaches the map and getPayload always
      // returns a non-null string.
      if (payload == null) {
        throw new IllegalArgumentException("Argument \"payload\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("payload", payload);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalAudioActions setPayload(@NonNull String payload) {
      if (payload == null) {
        throw new IllegalArgumentException("Argument \"payload\" is marked as non-null but was passed a null value.");
      }
      // Overwrites the stored payload. Returning this lets calls chain, for example
      // actionGlobalAudioActions(a).setPayload(b).
      this.arguments.put("payload", payload);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // The constructor always stores "payload", so this branch is always taken and the bundle
      // always carries the string. There is no default branch because the argument is required.
      if (arguments.containsKey("payload")) {
        String payload = (String) arguments.get("payload");
        __result.putString("payload", payload);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      // The navigator looks up this id in the graph to find the target destination.
      return R.id.action_global_audio_actions;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getPayload() {
      return (String) arguments.get("payload");
    }

    @Override
    public boolean equals(Object object) {
      // Same instance: equal without comparing arguments.
      if (this == object) {
          return true;
      }
      // Exact class comparison, so a subclass instance never equals a base instance even with
      // identical arguments.
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalAudioActions that = (ActionGlobalAudioActions) object;
      // Key presence is compared first. Here it always matches, since both constructors store
      // "payload".
      if (arguments.containsKey("payload") != that.arguments.containsKey("payload")) {
        return false;
      }
      // Null-safe value comparison: equal when both payloads are null or when String.equals holds.
      if (getPayload() != null ? !getPayload().equals(that.getPayload()) : that.getPayload() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Standard 31-multiplier hash. For payload "a" (hash 97) this gives 31 * 1 + 97 = 128, and
      // the next line gives 128 * 31 + actionId = 3968 + actionId.
      result = 31 * result + (getPayload() != null ? getPayload().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Produces, for example, ActionGlobalAudioActions(actionId=<id>){payload=x}. The id is the
      // raw int resource value.
      return "ActionGlobalAudioActions(actionId=" + getActionId() + "){"
          + "payload=" + getPayload()
          + "}";
    }
  }

  /**
   * Directions for the timeline-set action with one required string, timelineSetId. It works
   * exactly like the audio-actions class, with a different key and action id.
   */
  public static class ActionGlobalTimelineSet implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionGlobalTimelineSet(@NonNull String timelineSetId) {
      // A null id throws here, so the map always holds a non-null "timelineSetId".
      if (timelineSetId == null) {
        throw new IllegalArgumentException("Argument \"timelineSetId\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("timelineSetId", timelineSetId);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalTimelineSet setTimelineSetId(@NonNull String timelineSetId) {
      if (timelineSetId == null) {
        throw new IllegalArgumentException("Argument \"timelineSetId\" is marked as non-null but was passed a null value.");
      }
      // Replaces the stored id and returns this for chaining. The null check above keeps the
      // invariant that the value is never null.
      this.arguments.put("timelineSetId", timelineSetId);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // Always true after construction, so the bundle always contains "timelineSetId".
      if (arguments.containsKey("timelineSetId")) {
        String timelineSetId = (String) arguments.get("timelineSetId");
        __result.putString("timelineSetId", timelineSetId);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      // Action id the navigator resolves in the graph.
      return R.id.action_global_timeline_set;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getTimelineSetId() {
      return (String) arguments.get("timelineSetId");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalTimelineSet that = (ActionGlobalTimelineSet) object;
      // Presence always matches, since both objects were built through the constructor, so the
      // value comparison below decides.
      if (arguments.containsKey("timelineSetId") != that.arguments.containsKey("timelineSetId")) {
        return false;
      }
      if (getTimelineSetId() != null ? !getTimelineSetId().equals(that.getTimelineSetId()) : that.getTimelineSetId() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // With a null-free id, the hash is 31 * (31 + id.hashCode()) + actionId, in int arithmetic
      // that may wrap.
      result = 31 * result + (getTimelineSetId() != null ? getTimelineSetId().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionGlobalTimelineSet(actionId=" + getActionId() + "){"
          + "timelineSetId=" + getTimelineSetId()
          + "}";
    }
  }

  /**
   * Directions for the onboarding action with one optional boolean, slideIn, which defaults to
   * false.
   */
  public static class ActionGlobalOnboarding implements NavDirections {
    /**
     * Starts empty. Only setSlideIn adds an entry, as a boxed Boolean.
     */
    private final HashMap arguments = new HashMap();

    private ActionGlobalOnboarding() {
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalOnboarding setSlideIn(boolean slideIn) {
      // The primitive is autoboxed to Boolean for the raw map. The getters and getArguments unbox
      // it with a cast.
      this.arguments.put("slideIn", slideIn);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // When slideIn was never set, the else branch writes false, so the bundle always has a
      // "slideIn" boolean.
      if (arguments.containsKey("slideIn")) {
        boolean slideIn = (boolean) arguments.get("slideIn");
        __result.putBoolean("slideIn", slideIn);
      } else {
        __result.putBoolean("slideIn", false);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_global_onboarding;
    }

    @SuppressWarnings("unchecked")
    public boolean getSlideIn() {
      // Mirrors the bundle default, so getSlideIn and getArguments agree on false when the key is
      // absent.
      if (!arguments.containsKey("slideIn")) {
        return false;
      }
      return (boolean) arguments.get("slideIn");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalOnboarding that = (ActionGlobalOnboarding) object;
      // Presence is compared as well as value. An instance given setSlideIn(false) is therefore
      // not equal to a fresh one, although both report false and give the same bundle and hash.
      if (arguments.containsKey("slideIn") != that.arguments.containsKey("slideIn")) {
        return false;
      }
      if (getSlideIn() != that.getSlideIn()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // true counts as 1 and false as 0. With slideIn true, 31 * 1 + 1 = 32, and the next line
      // gives 992 + actionId. With false it gives 961 + actionId.
      result = 31 * result + (getSlideIn() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionGlobalOnboarding(actionId=" + getActionId() + "){"
          + "slideIn=" + getSlideIn()
          + "}";
    }
  }

  /**
   * Directions for the paywall dialog action with one required string argument, story.
   */
  public static class ActionGlobalPaywallDialog implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionGlobalPaywallDialog(@NonNull String story) {
      // Rejects null before storing, so getStory never returns null for an object built through
      // the factory.
      if (story == null) {
        throw new IllegalArgumentException("Argument \"story\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("story", story);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalPaywallDialog setStory(@NonNull String story) {
      if (story == null) {
        throw new IllegalArgumentException("Argument \"story\" is marked as non-null but was passed a null value.");
      }
      // Overwrites the previous story and returns this so further setters can chain.
      this.arguments.put("story", story);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // The constructor always stores "story", so the bundle always carries it, and there is no
      // default branch.
      if (arguments.containsKey("story")) {
        String story = (String) arguments.get("story");
        __result.putString("story", story);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      // The navigator resolves this id to the paywall dialog destination.
      return R.id.action_global_paywall_dialog;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getStory() {
      return (String) arguments.get("story");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalPaywallDialog that = (ActionGlobalPaywallDialog) object;
      // Always equal presence for objects from the factory. The value comparison below is what
      // separates them.
      if (arguments.containsKey("story") != that.arguments.containsKey("story")) {
        return false;
      }
      if (getStory() != null ? !getStory().equals(that.getStory()) : that.getStory() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Hash over the story and action id. Two objects equal under equals always share the same
      // story and id, so their hashes match.
      result = 31 * result + (getStory() != null ? getStory().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionGlobalPaywallDialog(actionId=" + getActionId() + "){"
          + "story=" + getStory()
          + "}";
    }
  }

  /**
   * Directions for the voucher-redeem action with one optional, nullable string, code.
   */
  public static class ActionGlobalRedeemVoucher implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionGlobalRedeemVoucher() {
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalRedeemVoucher setCode(@Nullable String code) {
      // No null check: setCode(null) stores the key with a null value, so containsKey("code")
      // becomes true even though the value is null.
      this.arguments.put("code", code);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // Both branches put a string. A code set to null and a code never set both give a null
      // "code" entry in the bundle.
      if (arguments.containsKey("code")) {
        String code = (String) arguments.get("code");
        __result.putString("code", code);
      } else {
        __result.putString("code", null);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_global_redeem_voucher;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getCode() {
      // Returns null both when code was never set and when it was set to null. Only equals can
      // tell the two apart, through containsKey.
      return (String) arguments.get("code");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalRedeemVoucher that = (ActionGlobalRedeemVoucher) object;
      // An object given setCode(null) is unequal to a fresh one, since only one holds the key,
      // while both produce the same bundle and hash.
      if (arguments.containsKey("code") != that.arguments.containsKey("code")) {
        return false;
      }
      if (getCode() != null ? !getCode().equals(that.getCode()) : that.getCode() != null) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // A null code contributes 0, so an unset code gives 31 * 1 + 0 = 31, and then 961 +
      // actionId.
      result = 31 * result + (getCode() != null ? getCode().hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionGlobalRedeemVoucher(actionId=" + getActionId() + "){"
          + "code=" + getCode()
          + "}";
    }
  }

  /**
   * Directions for the content-group action. All arguments are optional: five nullable strings
   * (json, sourceScreen, url, feedId, feedReference) and a boolean retainCarouselState defaulting
   * to false.
   */
  public static class ActionGlobalContentGroup implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionGlobalContentGroup() {
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalContentGroup setJson(@Nullable String json) {
      // Each string setter stores its value as given, null included, and returns this. A typical
      // chain is setUrl(u).setFeedId(f).
      this.arguments.put("json", json);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalContentGroup setSourceScreen(@Nullable String sourceScreen) {
      this.arguments.put("sourceScreen", sourceScreen);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalContentGroup setUrl(@Nullable String url) {
      this.arguments.put("url", url);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalContentGroup setFeedId(@Nullable String feedId) {
      this.arguments.put("feedId", feedId);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalContentGroup setFeedReference(@Nullable String feedReference) {
      this.arguments.put("feedReference", feedReference);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalContentGroup setRetainCarouselState(boolean retainCarouselState) {
      // Autoboxed to Boolean. The getter and getArguments unbox it, falling back to false when
      // absent.
      this.arguments.put("retainCarouselState", retainCarouselState);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // Every key is written whether or not its setter ran. For example, after only setUrl("u"),
      // the bundle holds url="u", null for the other four strings and retainCarouselState=false.
      Bundle __result = new Bundle();
      if (arguments.containsKey("json")) {
        String json = (String) arguments.get("json");
        __result.putString("json", json);
      } else {
        __result.putString("json", null);
      }
      if (arguments.containsKey("sourceScreen")) {
        String sourceScreen = (String) arguments.get("sourceScreen");
        __result.putString("sourceScreen", sourceScreen);
      } else {
        __result.putString("sourceScreen", null);
      }
      if (arguments.containsKey("url")) {
        String url = (String) arguments.get("url");
        __result.putString("url", url);
      } else {
        __result.putString("url", null);
      }
      if (arguments.containsKey("feedId")) {
        String feedId = (String) arguments.get("feedId");
        __result.putString("feedId", feedId);
      } else {
        __result.putString("feedId", null);
      }
      if (arguments.containsKey("feedReference")) {
        String feedReference = (String) arguments.get("feedReference");
        __result.putString("feedReference", feedReference);
      } else {
        __result.putString("feedReference", null);
      }
      if (arguments.containsKey("retainCarouselState")) {
        // The cast unboxes the stored Boolean. It only runs when the key exists, and the setter
        // only stores non-null booleans.
        boolean retainCarouselState = (boolean) arguments.get("retainCarouselState");
        __result.putBoolean("retainCarouselState", retainCarouselState);
      } else {
        __result.putBoolean("retainCarouselState", false);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      // The navigator looks up this id to reach the content-group destination.
      return R.id.action_global_content_group;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getJson() {
      return (String) arguments.get("json");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getSourceScreen() {
      return (String) arguments.get("sourceScreen");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getUrl() {
      return (String) arguments.get("url");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getFeedId() {
      return (String) arguments.get("feedId");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getFeedReference() {
      return (String) arguments.get("feedReference");
    }

    @SuppressWarnings("unchecked")
    public boolean getRetainCarouselState() {
      // Falls back to false when unset, matching the value getArguments writes in the same case.
      if (!arguments.containsKey("retainCarouselState")) {
        return false;
      }
      return (boolean) arguments.get("retainCarouselState");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalContentGroup that = (ActionGlobalContentGroup) object;
      // Each argument is checked in turn, presence first and then value, and the first mismatch
      // returns false. Order of checks does not change the result, only where it stops.
      if (arguments.containsKey("json") != that.arguments.containsKey("json")) {
        return false;
      }
      if (getJson() != null ? !getJson().equals(that.getJson()) : that.getJson() != null) {
        return false;
      }
      if (arguments.containsKey("sourceScreen") != that.arguments.containsKey("sourceScreen")) {
        return false;
      }
      if (getSourceScreen() != null ? !getSourceScreen().equals(that.getSourceScreen()) : that.getSourceScreen() != null) {
        return false;
      }
      if (arguments.containsKey("url") != that.arguments.containsKey("url")) {
        return false;
      }
      if (getUrl() != null ? !getUrl().equals(that.getUrl()) : that.getUrl() != null) {
        return false;
      }
      if (arguments.containsKey("feedId") != that.arguments.containsKey("feedId")) {
        return false;
      }
      if (getFeedId() != null ? !getFeedId().equals(that.getFeedId()) : that.getFeedId() != null) {
        return false;
      }
      if (arguments.containsKey("feedReference") != that.arguments.containsKey("feedReference")) {
        return false;
      }
      if (getFeedReference() != null ? !getFeedReference().equals(that.getFeedReference()) : that.getFeedReference() != null) {
        return false;
      }
      if (arguments.containsKey("retainCarouselState") != that.arguments.containsKey("retainCarouselState")) {
        return false;
      }
      if (getRetainCarouselState() != that.getRetainCarouselState()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Folds the six values in declaration order, then the action id. Null strings and false both
      // count as 0, so unset and null-set arguments hash alike.
      result = 31 * result + (getJson() != null ? getJson().hashCode() : 0);
      result = 31 * result + (getSourceScreen() != null ? getSourceScreen().hashCode() : 0);
      result = 31 * result + (getUrl() != null ? getUrl().hashCode() : 0);
      result = 31 * result + (getFeedId() != null ? getFeedId().hashCode() : 0);
      result = 31 * result + (getFeedReference() != null ? getFeedReference().hashCode() : 0);
      result = 31 * result + (getRetainCarouselState() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Lists every argument, including nulls, as for example json=null, url=u.
      return "ActionGlobalContentGroup(actionId=" + getActionId() + "){"
          + "json=" + getJson()
          + ", sourceScreen=" + getSourceScreen()
          + ", url=" + getUrl()
          + ", feedId=" + getFeedId()
          + ", feedReference=" + getFeedReference()
          + ", retainCarouselState=" + getRetainCarouselState()
          + "}";
    }
  }

  /**
   * Directions for the image-gallery action with two optional arguments. The property named json
   * is stored under the key "images", and selectedIndex under the key "index".
   */
  public static class ActionGlobalImageGalleryFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionGlobalImageGalleryFragment() {
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalImageGalleryFragment setJson(@Nullable String json) {
      // The key is "images", not "json". getJson, getArguments and equals all use the same key,
      // and a receiver reading the bundle must use it too.
      this.arguments.put("images", json);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalImageGalleryFragment setSelectedIndex(int selectedIndex) {
      // Stored as a boxed Integer under "index". Any int is accepted, including negative values.
      this.arguments.put("index", selectedIndex);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // Writes the "images" string, or null when setJson was never called.
      if (arguments.containsKey("images")) {
        String json = (String) arguments.get("images");
        __result.putString("images", json);
      } else {
        __result.putString("images", null);
      }
      if (arguments.containsKey("index")) {
        // Unboxes the stored Integer. This only runs when the key exists, so the cast never meets
        // a missing value.
        int selectedIndex = (int) arguments.get("index");
        __result.putInt("index", selectedIndex);
      } else {
        // Default index 0 when setSelectedIndex was not called. getSelectedIndex returns the same
        // 0.
        __result.putInt("index", 0);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_global_image_gallery_fragment;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getJson() {
      return (String) arguments.get("images");
    }

    @SuppressWarnings("unchecked")
    public int getSelectedIndex() {
      // Keeps the getter consistent with the bundle default of 0 for an unset index.
      if (!arguments.containsKey("index")) {
        return 0;
      }
      return (int) arguments.get("index");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalImageGalleryFragment that = (ActionGlobalImageGalleryFragment) object;
      // Presence is compared per key, so an index explicitly set to 0 differs from an unset index
      // under equals.
      if (arguments.containsKey("images") != that.arguments.containsKey("images")) {
        return false;
      }
      if (getJson() != null ? !getJson().equals(that.getJson()) : that.getJson() != null) {
        return false;
      }
      if (arguments.containsKey("index") != that.arguments.containsKey("index")) {
        return false;
      }
      if (getSelectedIndex() != that.getSelectedIndex()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getJson() != null ? getJson().hashCode() : 0);
      // The int is added directly. For images null and index 2: 31 * 1 + 0 = 31, then 31 * 31 + 2
      // = 963, then 963 * 31 + actionId.
      result = 31 * result + getSelectedIndex();
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionGlobalImageGalleryFragment(actionId=" + getActionId() + "){"
          + "json=" + getJson()
          + ", selectedIndex=" + getSelectedIndex()
          + "}";
    }
  }

  /**
   * Directions for the dynamic-timeline action with optional arguments. dynamicPath is stored
   * under "dynamicString", sourceTabGroup under "tabGroup", sourceFilterGroup under "filterGroup",
   * and feedId and retainCarouselState under their own names.
   */
  public static class ActionGlobalDynamicTimeline implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionGlobalDynamicTimeline() {
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalDynamicTimeline setFeedId(@Nullable String feedId) {
      // Stores the feed id as given, null included, and returns this for chaining.
      this.arguments.put("feedId", feedId);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalDynamicTimeline setDynamicPath(@Nullable String dynamicPath) {
      // The bundle key is "dynamicString" even though the property is dynamicPath. The getter and
      // equals use the same key.
      this.arguments.put("dynamicString", dynamicPath);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalDynamicTimeline setSourceTabGroup(@Nullable String sourceTabGroup) {
      // Stored under "tabGroup". The property name carries a "source" prefix that the key drops.
      this.arguments.put("tabGroup", sourceTabGroup);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalDynamicTimeline setSourceFilterGroup(@Nullable String sourceFilterGroup) {
      // Stored under "filterGroup", the same key the timeline-group action uses for this argument.
      this.arguments.put("filterGroup", sourceFilterGroup);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalDynamicTimeline setRetainCarouselState(boolean retainCarouselState) {
      // Autoboxed. An unset value reads as false everywhere.
      this.arguments.put("retainCarouselState", retainCarouselState);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // All five keys are always written, with null strings and false as the defaults for
      // arguments never set.
      if (arguments.containsKey("feedId")) {
        String feedId = (String) arguments.get("feedId");
        __result.putString("feedId", feedId);
      } else {
        __result.putString("feedId", null);
      }
      if (arguments.containsKey("dynamicString")) {
        String dynamicPath = (String) arguments.get("dynamicString");
        __result.putString("dynamicString", dynamicPath);
      } else {
        __result.putString("dynamicString", null);
      }
      if (arguments.containsKey("tabGroup")) {
        String sourceTabGroup = (String) arguments.get("tabGroup");
        __result.putString("tabGroup", sourceTabGroup);
      } else {
        __result.putString("tabGroup", null);
      }
      if (arguments.containsKey("filterGroup")) {
        String sourceFilterGroup = (String) arguments.get("filterGroup");
        __result.putString("filterGroup", sourceFilterGroup);
      } else {
        __result.putString("filterGroup", null);
      }
      if (arguments.containsKey("retainCarouselState")) {
        boolean retainCarouselState = (boolean) arguments.get("retainCarouselState");
        __result.putBoolean("retainCarouselState", retainCarouselState);
      } else {
        __result.putBoolean("retainCarouselState", false);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      // The navigator resolves this id to the dynamic-timeline destination.
      return R.id.action_global_dynamic_timeline;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getFeedId() {
      return (String) arguments.get("feedId");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getDynamicPath() {
      // Reads "dynamicString", the key setDynamicPath writes.
      return (String) arguments.get("dynamicString");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getSourceTabGroup() {
      return (String) arguments.get("tabGroup");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getSourceFilterGroup() {
      return (String) arguments.get("filterGroup");
    }

    @SuppressWarnings("unchecked")
    public boolean getRetainCarouselState() {
      // Falls back to false, matching getArguments for an unset value.
      if (!arguments.containsKey("retainCarouselState")) {
        return false;
      }
      return (boolean) arguments.get("retainCarouselState");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalDynamicTimeline that = (ActionGlobalDynamicTimeline) object;
      // Each key is compared for presence and then value. Setting an argument to null therefore
      // makes an object unequal to one that never set it.
      if (arguments.containsKey("feedId") != that.arguments.containsKey("feedId")) {
        return false;
      }
      if (getFeedId() != null ? !getFeedId().equals(that.getFeedId()) : that.getFeedId() != null) {
        return false;
      }
      if (arguments.containsKey("dynamicString") != that.arguments.containsKey("dynamicString")) {
        return false;
      }
      if (getDynamicPath() != null ? !getDynamicPath().equals(that.getDynamicPath()) : that.getDynamicPath() != null) {
        return false;
      }
      if (arguments.containsKey("tabGroup") != that.arguments.containsKey("tabGroup")) {
        return false;
      }
      if (getSourceTabGroup() != null ? !getSourceTabGroup().equals(that.getSourceTabGroup()) : that.getSourceTabGroup() != null) {
        return false;
      }
      if (arguments.containsKey("filterGroup") != that.arguments.containsKey("filterGroup")) {
        return false;
      }
      if (getSourceFilterGroup() != null ? !getSourceFilterGroup().equals(that.getSourceFilterGroup()) : that.getSourceFilterGroup() != null) {
        return false;
      }
      if (arguments.containsKey("retainCarouselState") != that.arguments.containsKey("retainCarouselState")) {
        return false;
      }
      if (getRetainCarouselState() != that.getRetainCarouselState()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Five values folded in order, then the action id. Nulls and false contribute 0.
      result = 31 * result + (getFeedId() != null ? getFeedId().hashCode() : 0);
      result = 31 * result + (getDynamicPath() != null ? getDynamicPath().hashCode() : 0);
      result = 31 * result + (getSourceTabGroup() != null ? getSourceTabGroup().hashCode() : 0);
      result = 31 * result + (getSourceFilterGroup() != null ? getSourceFilterGroup().hashCode() : 0);
      result = 31 * result + (getRetainCarouselState() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionGlobalDynamicTimeline(actionId=" + getActionId() + "){"
          + "feedId=" + getFeedId()
          + ", dynamicPath=" + getDynamicPath()
          + ", sourceTabGroup=" + getSourceTabGroup()
          + ", sourceFilterGroup=" + getSourceFilterGroup()
          + ", retainCarouselState=" + getRetainCarouselState()
          + "}";
    }
  }

  /**
   * Directions for the web-content action. Six required arguments (three strings and three
   * ThemeColor values) are set in the constructor, and three optional ones (title, toolbarFont,
   * isUnmanaged) are set by chained setters.
   */
  public static class ActionGlobalWebContent implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionGlobalWebContent(
      @NonNull String targetUri,
      @NonNull String source,
      @NonNull String analyticsScreenName,
      @NonNull ThemeColor backgroundColour,
      @NonNull ThemeColor toolbarTintColour,
      @NonNull ThemeColor toolbarBackgroundColour) {
      // Checks are interleaved with puts in declaration order. A null later argument throws after
      // earlier ones were stored, but the half-filled object is never returned.
      if (targetUri == null) {
        throw new IllegalArgumentException("Argument \"targetUri\" is marked as non-null but was passed a null value.");
      }
      // targetUri is the first required value stored. Every later getter relies on its presence.
      this.arguments.put("targetUri", targetUri);
      if (source == null) {
        throw new IllegalArgumentException("Argument \"source\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("source", source);
      if (analyticsScreenName == null) {
        throw new IllegalArgumentException("Argument \"analyticsScreenName\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("analyticsScreenName", analyticsScreenName);
      // A ThemeColor object is stored as the reference passed in. getArguments later decides how
      // to put it into the bundle.
      if (backgroundColour == null) {
        throw new IllegalArgumentException("Argument \"backgroundColour\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("backgroundColour", backgroundColour);
      if (toolbarTintColour == null) {
        throw new IllegalArgumentException("Argument \"toolbarTintColour\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("toolbarTintColour", toolbarTintColour);
      if (toolbarBackgroundColour == null) {
        throw new IllegalArgumentException("Argument \"toolbarBackgroundColour\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("toolbarBackgroundColour", toolbarBackgroundColour);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalWebContent setTargetUri(@NonNull String targetUri) {
      // Each required setter repeats the constructor's null check, so these arguments stay
      // non-null for the object's whole life.
      if (targetUri == null) {
        throw new IllegalArgumentException("Argument \"targetUri\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("targetUri", targetUri);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalWebContent setSource(@NonNull String source) {
      if (source == null) {
        throw new IllegalArgumentException("Argument \"source\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("source", source);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalWebContent setAnalyticsScreenName(@NonNull String analyticsScreenName) {
      if (analyticsScreenName == null) {
        throw new IllegalArgumentException("Argument \"analyticsScreenName\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("analyticsScreenName", analyticsScreenName);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalWebContent setBackgroundColour(@NonNull ThemeColor backgroundColour) {
      // The colour setters follow the same rule: null throws, and any other value replaces the
      // stored reference and returns this.
      if (backgroundColour == null) {
        throw new IllegalArgumentException("Argument \"backgroundColour\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("backgroundColour", backgroundColour);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalWebContent setToolbarTintColour(@NonNull ThemeColor toolbarTintColour) {
      if (toolbarTintColour == null) {
        throw new IllegalArgumentException("Argument \"toolbarTintColour\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("toolbarTintColour", toolbarTintColour);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalWebContent setToolbarBackgroundColour(@NonNull ThemeColor toolbarBackgroundColour) {
      if (toolbarBackgroundColour == null) {
        throw new IllegalArgumentException("Argument \"toolbarBackgroundColour\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("toolbarBackgroundColour", toolbarBackgroundColour);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalWebContent setTitle(@Nullable String title) {
      // Optional and nullable. setTitle(null) stores the key, which equals distinguishes from
      // never setting it.
      this.arguments.put("title", title);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalWebContent setToolbarFont(@Nullable String toolbarFont) {
      // Optional font string, null by default in the bundle.
      this.arguments.put("toolbarFont", toolbarFont);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalWebContent setIsUnmanaged(boolean isUnmanaged) {
      // Autoboxed. It reads as false when never set.
      this.arguments.put("isUnmanaged", isUnmanaged);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // The six required keys are always present after construction, so these branches always run
      // and have no default.
      if (arguments.containsKey("targetUri")) {
        String targetUri = (String) arguments.get("targetUri");
        __result.putString("targetUri", targetUri);
      }
      if (arguments.containsKey("source")) {
        String source = (String) arguments.get("source");
        __result.putString("source", source);
      }
      if (arguments.containsKey("analyticsScreenName")) {
        String analyticsScreenName = (String) arguments.get("analyticsScreenName");
        __result.putString("analyticsScreenName", analyticsScreenName);
      }
      if (arguments.containsKey("backgroundColour")) {
        ThemeColor backgroundColour = (ThemeColor) arguments.get("backgroundColour");
        // The branch depends on whether ThemeColor implements Parcelable, which would make it go
        // in with putParcelable. Otherwise, if ThemeColor is Serializable, it goes in with
        // putSerializable. If it is neither, UnsupportedOperationException is thrown when
        // getArguments runs, not at construction. A null value would also take the first branch.
        if (Parcelable.class.isAssignableFrom(ThemeColor.class) || backgroundColour == null) {
          __result.putParcelable("backgroundColour", Parcelable.class.cast(backgroundColour));
        } else if (Serializable.class.isAssignableFrom(ThemeColor.class)) {
          __result.putSerializable("backgroundColour", Serializable.class.cast(backgroundColour));
        } else {
          throw new UnsupportedOperationException(ThemeColor.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      if (arguments.containsKey("toolbarTintColour")) {
        ThemeColor toolbarTintColour = (ThemeColor) arguments.get("toolbarTintColour");
        // Same type test as for backgroundColour, applied to the toolbar tint colour under its own
        // key.
        if (Parcelable.class.isAssignableFrom(ThemeColor.class) || toolbarTintColour == null) {
          __result.putParcelable("toolbarTintColour", Parcelable.class.cast(toolbarTintColour));
        } else if (Serializable.class.isAssignableFrom(ThemeColor.class)) {
          __result.putSerializable("toolbarTintColour", Serializable.class.cast(toolbarTintColour));
        } else {
          throw new UnsupportedOperationException(ThemeColor.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      if (arguments.containsKey("toolbarBackgroundColour")) {
        ThemeColor toolbarBackgroundColour = (ThemeColor) arguments.get("toolbarBackgroundColour");
        // Same type test again for the toolbar background colour. All three colours always take
        // the same branch, since the test depends only on the class.
        if (Parcelable.class.isAssignableFrom(ThemeColor.class) || toolbarBackgroundColour == null) {
          __result.putParcelable("toolbarBackgroundColour", Parcelable.class.cast(toolbarBackgroundColour));
        } else if (Serializable.class.isAssignableFrom(ThemeColor.class)) {
          __result.putSerializable("toolbarBackgroundColour", Serializable.class.cast(toolbarBackgroundColour));
        } else {
          throw new UnsupportedOperationException(ThemeColor.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
      }
      // Unlike the required arguments, the optional ones get an explicit default: null for the two
      // strings and false for isUnmanaged.
      if (arguments.containsKey("title")) {
        String title = (String) arguments.get("title");
        __result.putString("title", title);
      } else {
        __result.putString("title", null);
      }
      if (arguments.containsKey("toolbarFont")) {
        String toolbarFont = (String) arguments.get("toolbarFont");
        __result.putString("toolbarFont", toolbarFont);
      } else {
        __result.putString("toolbarFont", null);
      }
      if (arguments.containsKey("isUnmanaged")) {
        boolean isUnmanaged = (boolean) arguments.get("isUnmanaged");
        __result.putBoolean("isUnmanaged", isUnmanaged);
      } else {
        __result.putBoolean("isUnmanaged", false);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      // The navigator resolves this id to the web-content destination.
      return R.id.action_global_web_content;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getTargetUri() {
      return (String) arguments.get("targetUri");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getSource() {
      return (String) arguments.get("source");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getAnalyticsScreenName() {
      return (String) arguments.get("analyticsScreenName");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ThemeColor getBackgroundColour() {
      // Returns the same ThemeColor reference that was stored.
      return (ThemeColor) arguments.get("backgroundColour");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ThemeColor getToolbarTintColour() {
      return (ThemeColor) arguments.get("toolbarTintColour");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public ThemeColor getToolbarBackgroundColour() {
      return (ThemeColor) arguments.get("toolbarBackgroundColour");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getTitle() {
      return (String) arguments.get("title");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getToolbarFont() {
      return (String) arguments.get("toolbarFont");
    }

    @SuppressWarnings("unchecked")
    public boolean getIsUnmanaged() {
      // Defaults to false, matching the bundle.
      if (!arguments.containsKey("isUnmanaged")) {
        return false;
      }
      return (boolean) arguments.get("isUnmanaged");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalWebContent that = (ActionGlobalWebContent) object;
      // Required keys always match in presence. Their values decide equality, with the colours
      // compared through ThemeColor.equals.
      if (arguments.containsKey("targetUri") != that.arguments.containsKey("targetUri")) {
        return false;
      }
      if (getTargetUri() != null ? !getTargetUri().equals(that.getTargetUri()) : that.getTargetUri() != null) {
        return false;
      }
      if (arguments.containsKey("source") != that.arguments.containsKey("source")) {
        return false;
      }
      if (getSource() != null ? !getSource().equals(that.getSource()) : that.getSource() != null) {
        return false;
      }
      if (arguments.containsKey("analyticsScreenName") != that.arguments.containsKey("analyticsScreenName")) {
        return false;
      }
      if (getAnalyticsScreenName() != null ? !getAnalyticsScreenName().equals(that.getAnalyticsScreenName()) : that.getAnalyticsScreenName() != null) {
        return false;
      }
      if (arguments.containsKey("backgroundColour") != that.arguments.containsKey("backgroundColour")) {
        return false;
      }
      // ThemeColor equality here depends on ThemeColor's own equals.
      if (getBackgroundColour() != null ? !getBackgroundColour().equals(that.getBackgroundColour()) : that.getBackgroundColour() != null) {
        return false;
      }
      if (arguments.containsKey("toolbarTintColour") != that.arguments.containsKey("toolbarTintColour")) {
        return false;
      }
      if (getToolbarTintColour() != null ? !getToolbarTintColour().equals(that.getToolbarTintColour()) : that.getToolbarTintColour() != null) {
        return false;
      }
      if (arguments.containsKey("toolbarBackgroundColour") != that.arguments.containsKey("toolbarBackgroundColour")) {
        return false;
      }
      if (getToolbarBackgroundColour() != null ? !getToolbarBackgroundColour().equals(that.getToolbarBackgroundColour()) : that.getToolbarBackgroundColour() != null) {
        return false;
      }
      if (arguments.containsKey("title") != that.arguments.containsKey("title")) {
        return false;
      }
      if (getTitle() != null ? !getTitle().equals(that.getTitle()) : that.getTitle() != null) {
        return false;
      }
      if (arguments.containsKey("toolbarFont") != that.arguments.containsKey("toolbarFont")) {
        return false;
      }
      if (getToolbarFont() != null ? !getToolbarFont().equals(that.getToolbarFont()) : that.getToolbarFont() != null) {
        return false;
      }
      if (arguments.containsKey("isUnmanaged") != that.arguments.containsKey("isUnmanaged")) {
        return false;
      }
      if (getIsUnmanaged() != that.getIsUnmanaged()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getTargetUri() != null ? getTargetUri().hashCode() : 0);
      result = 31 * result + (getSource() != null ? getSource().hashCode() : 0);
      result = 31 * result + (getAnalyticsScreenName() != null ? getAnalyticsScreenName().hashCode() : 0);
      // The colour hashes come from ThemeColor.hashCode. Equal hashes for equal colours therefore
      // depend on ThemeColor keeping equals and hashCode consistent.
      result = 31 * result + (getBackgroundColour() != null ? getBackgroundColour().hashCode() : 0);
      result = 31 * result + (getToolbarTintColour() != null ? getToolbarTintColour().hashCode() : 0);
      result = 31 * result + (getToolbarBackgroundColour() != null ? getToolbarBackgroundColour().hashCode() : 0);
      result = 31 * result + (getTitle() != null ? getTitle().hashCode() : 0);
      result = 31 * result + (getToolbarFont() != null ? getToolbarFont().hashCode() : 0);
      // Nine values in declaration order, then the action id. isUnmanaged contributes 1 or 0.
      result = 31 * result + (getIsUnmanaged() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionGlobalWebContent(actionId=" + getActionId() + "){"
          + "targetUri=" + getTargetUri()
          + ", source=" + getSource()
          + ", analyticsScreenName=" + getAnalyticsScreenName()
          + ", backgroundColour=" + getBackgroundColour()
          + ", toolbarTintColour=" + getToolbarTintColour()
          + ", toolbarBackgroundColour=" + getToolbarBackgroundColour()
          + ", title=" + getTitle()
          + ", toolbarFont=" + getToolbarFont()
          + ", isUnmanaged=" + getIsUnmanaged()
          + "}";
    }
  }

  /**
   * Directions for the saved-timeline action with an optional group, stored under the key "name",
   * and an optional isRoot defaulting to false.
   */
  public static class ActionGlobalSavedTimeline implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionGlobalSavedTimeline() {
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalSavedTimeline setGroup(@Nullable String group) {
      // The key is "name", while the property is group. A null group is stored as a present key
      // with a null value.
      this.arguments.put("name", group);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalSavedTimeline setIsRoot(boolean isRoot) {
      // Autoboxed. getIsRoot and getArguments fall back to false when it is absent.
      this.arguments.put("isRoot", isRoot);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // Writes the group under "name", or null when unset.
      if (arguments.containsKey("name")) {
        String group = (String) arguments.get("name");
        __result.putString("name", group);
      } else {
        __result.putString("name", null);
      }
      if (arguments.containsKey("isRoot")) {
        boolean isRoot = (boolean) arguments.get("isRoot");
        __result.putBoolean("isRoot", isRoot);
      } else {
        __result.putBoolean("isRoot", false);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      // The navigator resolves this id to the saved-timeline destination.
      return R.id.action_global_saved_timeline;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getGroup() {
      return (String) arguments.get("name");
    }

    @SuppressWarnings("unchecked")
    public boolean getIsRoot() {
      // Matches the bundle default of false.
      if (!arguments.containsKey("isRoot")) {
        return false;
      }
      return (boolean) arguments.get("isRoot");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalSavedTimeline that = (ActionGlobalSavedTimeline) object;
      // Presence is compared first, so a group explicitly set to null differs from an unset group.
      if (arguments.containsKey("name") != that.arguments.containsKey("name")) {
        return false;
      }
      if (getGroup() != null ? !getGroup().equals(that.getGroup()) : that.getGroup() != null) {
        return false;
      }
      if (arguments.containsKey("isRoot") != that.arguments.containsKey("isRoot")) {
        return false;
      }
      if (getIsRoot() != that.getIsRoot()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // With group "g" (hash 103) and isRoot true: 31 + 103 = 134, then 134 * 31 + 1 = 4155, then
      // 4155 * 31 + actionId.
      result = 31 * result + (getGroup() != null ? getGroup().hashCode() : 0);
      result = 31 * result + (getIsRoot() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionGlobalSavedTimeline(actionId=" + getActionId() + "){"
          + "group=" + getGroup()
          + ", isRoot=" + getIsRoot()
          + "}";
    }
  }

  /**
   * Directions for the settings action with a required group, stored under "name", and an optional
   * isRoot defaulting to false.
   */
  public static class ActionGlobalSettingsFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionGlobalSettingsFragment(@NonNull String group) {
      // The null check happens before the put, so "name" always holds a non-null string.
      if (group == null) {
        throw new IllegalArgumentException("Argument \"group\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("name", group);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalSettingsFragment setGroup(@NonNull String group) {
      if (group == null) {
        throw new IllegalArgumentException("Argument \"group\" is marked as non-null but was passed a null value.");
      }
      // Replaces the group and returns this. Null is rejected as in the constructor.
      this.arguments.put("name", group);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalSettingsFragment setIsRoot(boolean isRoot) {
      // Optional, and false when never called.
      this.arguments.put("isRoot", isRoot);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // There is no else branch for "name" because the constructor always stores it. isRoot below
      // does get a default.
      if (arguments.containsKey("name")) {
        String group = (String) arguments.get("name");
        __result.putString("name", group);
      }
      if (arguments.containsKey("isRoot")) {
        boolean isRoot = (boolean) arguments.get("isRoot");
        __result.putBoolean("isRoot", isRoot);
      } else {
        __result.putBoolean("isRoot", false);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      // The navigator resolves this id to the settings destination.
      return R.id.action_global_settings_fragment;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getGroup() {
      // Non-null for objects from the factory, since every write to "name" is null-checked.
      return (String) arguments.get("name");
    }

    @SuppressWarnings("unchecked")
    public boolean getIsRoot() {
      if (!arguments.containsKey("isRoot")) {
        return false;
      }
      return (boolean) arguments.get("isRoot");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalSettingsFragment that = (ActionGlobalSettingsFragment) object;
      // Always equal presence for "name". The group value and the isRoot presence and value
      // decide.
      if (arguments.containsKey("name") != that.arguments.containsKey("name")) {
        return false;
      }
      if (getGroup() != null ? !getGroup().equals(that.getGroup()) : that.getGroup() != null) {
        return false;
      }
      if (arguments.containsKey("isRoot") != that.arguments.containsKey("isRoot")) {
        return false;
      }
      if (getIsRoot() != that.getIsRoot()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Group hash, then 1 or 0 for isRoot, then the action id, each step multiplied by 31.
      result = 31 * result + (getGroup() != null ? getGroup().hashCode() : 0);
      result = 31 * result + (getIsRoot() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionGlobalSettingsFragment(actionId=" + getActionId() + "){"
          + "group=" + getGroup()
          + ", isRoot=" + getIsRoot()
          + "}";
    }
  }

  /**
   * Directions for the storefront-group action: a required group under "name", an optional
   * selectedTag under "feedId", and an optional isRoot.
   */
  public static class ActionGlobalStorefrontGroup implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionGlobalStorefrontGroup(@NonNull String group) {
      // Rejects a null group before storing it.
      if (group == null) {
        throw new IllegalArgumentException("Argument \"group\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("name", group);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalStorefrontGroup setGroup(@NonNull String group) {
      if (group == null) {
        throw new IllegalArgumentException("Argument \"group\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("name", group);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalStorefrontGroup setSelectedTag(@Nullable String selectedTag) {
      // The tag goes under "feedId", the same key other actions use for a feed id. The getter
      // reads it back from there.
      this.arguments.put("feedId", selectedTag);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalStorefrontGroup setIsRoot(boolean isRoot) {
      this.arguments.put("isRoot", isRoot);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // "name" is always present from the constructor. "feedId" and "isRoot" fall back to null and
      // false.
      if (arguments.containsKey("name")) {
        String group = (String) arguments.get("name");
        __result.putString("name", group);
      }
      if (arguments.containsKey("feedId")) {
        String selectedTag = (String) arguments.get("feedId");
        __result.putString("feedId", selectedTag);
      } else {
        __result.putString("feedId", null);
      }
      if (arguments.containsKey("isRoot")) {
        boolean isRoot = (boolean) arguments.get("isRoot");
        __result.putBoolean("isRoot", isRoot);
      } else {
        __result.putBoolean("isRoot", false);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      // The navigator resolves this id to the storefront-group destination.
      return R.id.action_global_storefront_group;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getGroup() {
      return (String) arguments.get("name");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getSelectedTag() {
      // Null both when no tag was set and when null was set.
      return (String) arguments.get("feedId");
    }

    @SuppressWarnings("unchecked")
    public boolean getIsRoot() {
      if (!arguments.containsKey("isRoot")) {
        return false;
      }
      return (boolean) arguments.get("isRoot");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalStorefrontGroup that = (ActionGlobalStorefrontGroup) object;
      // Each of the three keys is compared for presence and value before the action id.
      if (arguments.containsKey("name") != that.arguments.containsKey("name")) {
        return false;
      }
      if (getGroup() != null ? !getGroup().equals(that.getGroup()) : that.getGroup() != null) {
        return false;
      }
      if (arguments.containsKey("feedId") != that.arguments.containsKey("feedId")) {
        return false;
      }
      if (getSelectedTag() != null ? !getSelectedTag().equals(that.getSelectedTag()) : that.getSelectedTag() != null) {
        return false;
      }
      if (arguments.containsKey("isRoot") != that.arguments.containsKey("isRoot")) {
        return false;
      }
      if (getIsRoot() != that.getIsRoot()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Group, tag and isRoot folded in that order, then the action id. A null tag contributes 0.
      result = 31 * result + (getGroup() != null ? getGroup().hashCode() : 0);
      result = 31 * result + (getSelectedTag() != null ? getSelectedTag().hashCode() : 0);
      result = 31 * result + (getIsRoot() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionGlobalStorefrontGroup(actionId=" + getActionId() + "){"
          + "group=" + getGroup()
          + ", selectedTag=" + getSelectedTag()
          + ", isRoot=" + getIsRoot()
          + "}";
    }
  }

  /**
   * Directions for the timeline-group action. All six arguments are optional: group under "group",
   * selectedTag under "feedId", anchor under "fragment", the source tab and filter groups under
   * "tabGroup" and "filterGroup", and isRoot.
   */
  public static class ActionGlobalTimelineGroup implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionGlobalTimelineGroup() {
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalTimelineGroup setGroup(@Nullable String group) {
      // The key here is "group", unlike the saved-timeline, settings and storefront actions, which
      // store their group under "name".
      this.arguments.put("group", group);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalTimelineGroup setSelectedTag(@Nullable String selectedTag) {
      this.arguments.put("feedId", selectedTag);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalTimelineGroup setAnchor(@Nullable String anchor) {
      // The anchor is stored under the key "fragment". The getter and getArguments use the same
      // key.
      this.arguments.put("fragment", anchor);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalTimelineGroup setSourceTabGroup(@Nullable String sourceTabGroup) {
      this.arguments.put("tabGroup", sourceTabGroup);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalTimelineGroup setSourceFilterGroup(@Nullable String sourceFilterGroup) {
      this.arguments.put("filterGroup", sourceFilterGroup);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalTimelineGroup setIsRoot(boolean isRoot) {
      // Autoboxed. An unset value reads as false.
      this.arguments.put("isRoot", isRoot);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // Every key is written, with null strings and false for isRoot as defaults. A receiver
      // therefore always finds all six keys.
      if (arguments.containsKey("group")) {
        String group = (String) arguments.get("group");
        __result.putString("group", group);
      } else {
        __result.putString("group", null);
      }
      if (arguments.containsKey("feedId")) {
        String selectedTag = (String) arguments.get("feedId");
        __result.putString("feedId", selectedTag);
      } else {
        __result.putString("feedId", null);
      }
      if (arguments.containsKey("fragment")) {
        String anchor = (String) arguments.get("fragment");
        __result.putString("fragment", anchor);
      } else {
        __result.putString("fragment", null);
      }
      if (arguments.containsKey("tabGroup")) {
        String sourceTabGroup = (String) arguments.get("tabGroup");
        __result.putString("tabGroup", sourceTabGroup);
      } else {
        __result.putString("tabGroup", null);
      }
      if (arguments.containsKey("filterGroup")) {
        String sourceFilterGroup = (String) arguments.get("filterGroup");
        __result.putString("filterGroup", sourceFilterGroup);
      } else {
        __result.putString("filterGroup", null);
      }
      if (arguments.containsKey("isRoot")) {
        boolean isRoot = (boolean) arguments.get("isRoot");
        __result.putBoolean("isRoot", isRoot);
      } else {
        __result.putBoolean("isRoot", false);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      // The navigator resolves this id to the timeline-group destination.
      return R.id.action_global_timeline_group;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getGroup() {
      return (String) arguments.get("group");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getSelectedTag() {
      return (String) arguments.get("feedId");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getAnchor() {
      // Reads the "fragment" key that setAnchor writes.
      return (String) arguments.get("fragment");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getSourceTabGroup() {
      return (String) arguments.get("tabGroup");
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public String getSourceFilterGroup() {
      return (String) arguments.get("filterGroup");
    }

    @SuppressWarnings("unchecked")
    public boolean getIsRoot() {
      // Matches the bundle default for an unset isRoot.
      if (!arguments.containsKey("isRoot")) {
        return false;
      }
      return (boolean) arguments.get("isRoot");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalTimelineGroup that = (ActionGlobalTimelineGroup) object;
      // Presence and value are compared for all six keys in order, then the action id.
      if (arguments.containsKey("group") != that.arguments.containsKey("group")) {
        return false;
      }
      if (getGroup() != null ? !getGroup().equals(that.getGroup()) : that.getGroup() != null) {
        return false;
      }
      if (arguments.containsKey("feedId") != that.arguments.containsKey("feedId")) {
        return false;
      }
      if (getSelectedTag() != null ? !getSelectedTag().equals(that.getSelectedTag()) : that.getSelectedTag() != null) {
        return false;
      }
      if (arguments.containsKey("fragment") != that.arguments.containsKey("fragment")) {
        return false;
      }
      if (getAnchor() != null ? !getAnchor().equals(that.getAnchor()) : that.getAnchor() != null) {
        return false;
      }
      if (arguments.containsKey("tabGroup") != that.arguments.containsKey("tabGroup")) {
        return false;
      }
      if (getSourceTabGroup() != null ? !getSourceTabGroup().equals(that.getSourceTabGroup()) : that.getSourceTabGroup() != null) {
        return false;
      }
      if (arguments.containsKey("filterGroup") != that.arguments.containsKey("filterGroup")) {
        return false;
      }
      if (getSourceFilterGroup() != null ? !getSourceFilterGroup().equals(that.getSourceFilterGroup()) : that.getSourceFilterGroup() != null) {
        return false;
      }
      if (arguments.containsKey("isRoot") != that.arguments.containsKey("isRoot")) {
        return false;
      }
      if (getIsRoot() != that.getIsRoot()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Six values folded with the 31 multiplier, then the action id. Strings never set and
      // strings set to null both contribute 0.
      result = 31 * result + (getGroup() != null ? getGroup().hashCode() : 0);
      result = 31 * result + (getSelectedTag() != null ? getSelectedTag().hashCode() : 0);
      result = 31 * result + (getAnchor() != null ? getAnchor().hashCode() : 0);
      result = 31 * result + (getSourceTabGroup() != null ? getSourceTabGroup().hashCode() : 0);
      result = 31 * result + (getSourceFilterGroup() != null ? getSourceFilterGroup().hashCode() : 0);
      result = 31 * result + (getIsRoot() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionGlobalTimelineGroup(actionId=" + getActionId() + "){"
          + "group=" + getGroup()
          + ", selectedTag=" + getSelectedTag()
          + ", anchor=" + getAnchor()
          + ", sourceTabGroup=" + getSourceTabGroup()
          + ", sourceFilterGroup=" + getSourceFilterGroup()
          + ", isRoot=" + getIsRoot()
          + "}";
    }
  }

  /**
   * Directions for the web-view action: two required strings (name, url), a required boolean
   * isScrollable, and optional isRoot and isUnmanaged flags defaulting to false.
   */
  public static class ActionGlobalWebView implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionGlobalWebView(
      @NonNull String name,
      @NonNull String url,
      boolean isScrollable) {
      // name is checked and stored before url, so a null url throws after name was stored, on an
      // object that is never returned.
      if (name == null) {
        throw new IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("name", name);
      if (url == null) {
        throw new IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("url", url);
      // Storing isScrollable here means the key is always present, which getIsScrollable and
      // getArguments rely on.
      this.arguments.put("isScrollable", isScrollable);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalWebView setName(@NonNull String name) {
      if (name == null) {
        throw new IllegalArgumentException("Argument \"name\" is marked as non-null but was passed a null value.");
      }
      // Replaces the name and returns this. A null name throws first.
      this.arguments.put("name", name);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalWebView setUrl(@NonNull String url) {
      if (url == null) {
        throw new IllegalArgumentException("Argument \"url\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("url", url);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalWebView setIsScrollable(boolean isScrollable) {
      // Only overwrites the value, so the "isScrollable" key can never disappear after
      // construction.
      this.arguments.put("isScrollable", isScrollable);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalWebView setIsRoot(boolean isRoot) {
      // Optional. Until this is called, getIsRoot and the bundle both give false.
      this.arguments.put("isRoot", isRoot);
      return this;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionGlobalWebView setIsUnmanaged(boolean isUnmanaged) {
      // Optional, false when unset.
      this.arguments.put("isUnmanaged", isUnmanaged);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // The three required keys have no default branch because the constructor always stores them.
      if (arguments.containsKey("name")) {
        String name = (String) arguments.get("name");
        __result.putString("name", name);
      }
      if (arguments.containsKey("url")) {
        String url = (String) arguments.get("url");
        __result.putString("url", url);
      }
      if (arguments.containsKey("isScrollable")) {
        boolean isScrollable = (boolean) arguments.get("isScrollable");
        __result.putBoolean("isScrollable", isScrollable);
      }
      // The optional flags always appear in the bundle, falling back to false.
      if (arguments.containsKey("isRoot")) {
        boolean isRoot = (boolean) arguments.get("isRoot");
        __result.putBoolean("isRoot", isRoot);
      } else {
        __result.putBoolean("isRoot", false);
      }
      if (arguments.containsKey("isUnmanaged")) {
        boolean isUnmanaged = (boolean) arguments.get("isUnmanaged");
        __result.putBoolean("isUnmanaged", isUnmanaged);
      } else {
        __result.putBoolean("isUnmanaged", false);
      }
      return __result;
    }

    @Override
    public int getActionId() {
      // The navigator resolves this id to the web-view destination.
      return R.id.action_global_web_view;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getName() {
      return (String) arguments.get("name");
    }

    @SuppressWarnings("unchecked")
    @NonNull
    public String getUrl() {
      return (String) arguments.get("url");
    }

    @SuppressWarnings("unchecked")
    public boolean getIsScrollable() {
      // Unboxes without a presence check, relying on the constructor having stored the value.
      return (boolean) arguments.get("isScrollable");
    }

    @SuppressWarnings("unchecked")
    public boolean getIsRoot() {
      // The optional flags, unlike isScrollable, guard the lookup and return false when the key is
      // absent.
      if (!arguments.containsKey("isRoot")) {
        return false;
      }
      return (boolean) arguments.get("isRoot");
    }

    @SuppressWarnings("unchecked")
    public boolean getIsUnmanaged() {
      if (!arguments.containsKey("isUnmanaged")) {
        return false;
      }
      return (boolean) arguments.get("isUnmanaged");
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionGlobalWebView that = (ActionGlobalWebView) object;
      // Checks each of the five keys for presence and then value before comparing the action id.
      if (arguments.containsKey("name") != that.arguments.containsKey("name")) {
        return false;
      }
      if (getName() != null ? !getName().equals(that.getName()) : that.getName() != null) {
        return false;
      }
      if (arguments.containsKey("url") != that.arguments.containsKey("url")) {
        return false;
      }
      if (getUrl() != null ? !getUrl().equals(that.getUrl()) : that.getUrl() != null) {
        return false;
      }
      if (arguments.containsKey("isScrollable") != that.arguments.containsKey("isScrollable")) {
        return false;
      }
      if (getIsScrollable() != that.getIsScrollable()) {
        return false;
      }
      if (arguments.containsKey("isRoot") != that.arguments.containsKey("isRoot")) {
        return false;
      }
      if (getIsRoot() != that.getIsRoot()) {
        return false;
      }
      if (arguments.containsKey("isUnmanaged") != that.arguments.containsKey("isUnmanaged")) {
        return false;
      }
      if (getIsUnmanaged() != that.getIsUnmanaged()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (getName() != null ? getName().hashCode() : 0);
      result = 31 * result + (getUrl() != null ? getUrl().hashCode() : 0);
      // Booleans count as 1 or 0. For isScrollable true and the other flags false, the steps after
      // the url are h * 31 + 1, then times 31 plus 0, twice.
      result = 31 * result + (getIsScrollable() ? 1 : 0);
      result = 31 * result + (getIsRoot() ? 1 : 0);
      result = 31 * result + (getIsUnmanaged() ? 1 : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Prints all five arguments, with the optional flags shown as false when unset.
      return "ActionGlobalWebView(actionId=" + getActionId() + "){"
          + "name=" + getName()
          + ", url=" + getUrl()
          + ", isScrollable=" + getIsScrollable()
          + ", isRoot=" + getIsRoot()
          + ", isUnmanaged=" + getIsUnmanaged()
          + "}";
    }
  }
}
