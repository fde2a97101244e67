/*
 * Maps Android layout resource ids and root-view tags to the binding classes for this app's
 * data-binding layouts. A layout resource id is first turned into a small internal id through a
 * static SparseIntArray. A switch on that id then checks the root view's tag and builds the
 * binding object for the one layout it names. getLayoutId runs the reverse path, from a tag string
 * to a resource id, through a HashMap in a nested class, and convertBrIdToString turns a small
 * binding-variable id into its name. The resource-id table, the tag table and the switch list the
 * same 34 layouts with the same tag strings, and a layout missing from any one of them fails in
 * the path that uses it.
 */
package com.altero.pugpigbolt;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.altero.pugpigbolt.databinding.ActivityTabcontainerBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentAnalyticsConsentBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentAudioActionsBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentAudioPlayerBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentAuthBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentContentBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentContentGroupBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentCustomSettingsBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentEditTimelinesBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentFeedSelectBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentGalleryImageBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentImageGalleryBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentLiveAudioPlayerBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentLogBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentMeteredPaywallBannerBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentMiniAudioPlayerBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentOnboardingBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentOnboardingGroupBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentPaywallBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentStorefrontgroupBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentSubscribeBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentTimelineBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentTimelinegroupBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentWebContentBindingImpl;
import com.altero.pugpigbolt.databinding.FragmentWebviewBindingImpl;
import com.altero.pugpigbolt.databinding.ViewAudioControlsBindingImpl;
import com.altero.pugpigbolt.databinding.ViewAudioEmptyQueueBindingImpl;
import com.altero.pugpigbolt.databinding.ViewAudioHeaderHistoryBindingImpl;
import com.altero.pugpigbolt.databinding.ViewAudioHeaderQueueBindingImpl;
import com.altero.pugpigbolt.databinding.ViewAudioItemBindingImpl;
import com.altero.pugpigbolt.databinding.ViewAudioNowPlayingBindingImpl;
import com.altero.pugpigbolt.databinding.ViewLiveAudioControlsBindingImpl;
import com.altero.pugpigbolt.databinding.ViewLiveAudioNowPlayingBindingImpl;
import com.altero.pugpigbolt.databinding.ViewSettingsBannerBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no instance state. Every table is static and filled once when the class or its nested
 * class is first initialized, so after that the methods only read shared maps.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Internal ids start at 1 because SparseIntArray.get returns 0 for a missing key, and
   * getDataBinder treats 0 as a layout this mapper does not handle. The ids run densely from 1 to
   * 34, in the same order as the switch cases.
   */
  private static final int LAYOUT_ACTIVITYTABCONTAINER = 1;

  private static final int LAYOUT_FRAGMENTANALYTICSCONSENT = 2;

  private static final int LAYOUT_FRAGMENTAUDIOACTIONS = 3;

  private static final int LAYOUT_FRAGMENTAUDIOPLAYER = 4;

  private static final int LAYOUT_FRAGMENTAUTH = 5;

  private static final int LAYOUT_FRAGMENTCONTENT = 6;

  private static final int LAYOUT_FRAGMENTCONTENTGROUP = 7;

  private static final int LAYOUT_FRAGMENTCUSTOMSETTINGS = 8;

  private static final int LAYOUT_FRAGMENTEDITTIMELINES = 9;

  private static final int LAYOUT_FRAGMENTFEEDSELECT = 10;

  private static final int LAYOUT_FRAGMENTGALLERYIMAGE = 11;

  private static final int LAYOUT_FRAGMENTIMAGEGALLERY = 12;

  private static final int LAYOUT_FRAGMENTLIVEAUDIOPLAYER = 13;

  private static final int LAYOUT_FRAGMENTLOG = 14;

  private static final int LAYOUT_FRAGMENTMETEREDPAYWALLBANNER = 15;

  private static final int LAYOUT_FRAGMENTMINIAUDIOPLAYER = 16;

  private static final int LAYOUT_FRAGMENTONBOARDING = 17;

  private static final int LAYOUT_FRAGMENTONBOARDINGGROUP = 18;

  private static final int LAYOUT_FRAGMENTPAYWALL = 19;

  private static final int LAYOUT_FRAGMENTSTOREFRONTGROUP = 20;

  private static final int LAYOUT_FRAGMENTSUBSCRIBE = 21;

  private static final int LAYOUT_FRAGMENTTIMELINE = 22;

  private static final int LAYOUT_FRAGMENTTIMELINEGROUP = 23;

  private static final int LAYOUT_FRAGMENTWEBCONTENT = 24;

  private static final int LAYOUT_FRAGMENTWEBVIEW = 25;

  private static final int LAYOUT_VIEWAUDIOCONTROLS = 26;

  private static final int LAYOUT_VIEWAUDIOEMPTYQUEUE = 27;

  private static final int LAYOUT_VIEWAUDIOHEADERHISTORY = 28;

  private static final int LAYOUT_VIEWAUDIOHEADERQUEUE = 29;

  private static final int LAYOUT_VIEWAUDIOITEM = 30;

  private static final int LAYOUT_VIEWAUDIONOWPLAYING = 31;

  private static final int LAYOUT_VIEWLIVEAUDIOCONTROLS = 32;

  private static final int LAYOUT_VIEWLIVEAUDIONOWPLAYING = 33;

  /**
   * Last internal id. Its value of 34 equals the capacity given to both layout tables below, one
   * slot per layout.
   */
  private static final int LAYOUT_VIEWSETTINGSBANNER = 34;

  /**
   * Keys are R.layout resource ids and values are the internal ids above. The capacity of 34 fits
   * every entry put in the static block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(34);

  static {
    // Filled once at class initialization, before any getDataBinder call can read it. Each
    // resource id must appear once, since a later put for the same key would overwrite the earlier
    // internal id.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_tabcontainer, LAYOUT_ACTIVITYTABCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_analytics_consent, LAYOUT_FRAGMENTANALYTICSCONSENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_audio_actions, LAYOUT_FRAGMENTAUDIOACTIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_audio_player, LAYOUT_FRAGMENTAUDIOPLAYER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_auth, LAYOUT_FRAGMENTAUTH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_content, LAYOUT_FRAGMENTCONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_content_group, LAYOUT_FRAGMENTCONTENTGROUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_custom_settings, LAYOUT_FRAGMENTCUSTOMSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_edit_timelines, LAYOUT_FRAGMENTEDITTIMELINES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_feed_select, LAYOUT_FRAGMENTFEEDSELECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_gallery_image, LAYOUT_FRAGMENTGALLERYIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_image_gallery, LAYOUT_FRAGMENTIMAGEGALLERY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_live_audio_player, LAYOUT_FRAGMENTLIVEAUDIOPLAYER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_log, LAYOUT_FRAGMENTLOG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_metered_paywall_banner, LAYOUT_FRAGMENTMETEREDPAYWALLBANNER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_mini_audio_player, LAYOUT_FRAGMENTMINIAUDIOPLAYER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_onboarding, LAYOUT_FRAGMENTONBOARDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_onboarding_group, LAYOUT_FRAGMENTONBOARDINGGROUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_paywall, LAYOUT_FRAGMENTPAYWALL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_storefrontgroup, LAYOUT_FRAGMENTSTOREFRONTGROUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_subscribe, LAYOUT_FRAGMENTSUBSCRIBE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_timeline, LAYOUT_FRAGMENTTIMELINE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_timelinegroup, LAYOUT_FRAGMENTTIMELINEGROUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_web_content, LAYOUT_FRAGMENTWEBCONTENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_webview, LAYOUT_FRAGMENTWEBVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_audio_controls, LAYOUT_VIEWAUDIOCONTROLS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_audio_empty_queue, LAYOUT_VIEWAUDIOEMPTYQUEUE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_audio_header_history, LAYOUT_VIEWAUDIOHEADERHISTORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_audio_header_queue, LAYOUT_VIEWAUDIOHEADERQUEUE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_audio_item, LAYOUT_VIEWAUDIOITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_audio_now_playing, LAYOUT_VIEWAUDIONOWPLAYING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_live_audio_controls, LAYOUT_VIEWLIVEAUDIOCONTROLS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_live_audio_now_playing, LAYOUT_VIEWLIVEAUDIONOWPLAYING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_settings_banner, LAYOUT_VIEWSETTINGSBANNER);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A resource id from another module or an unbound layout is not a key, so get yields 0 and the
    // method falls through to return null without looking at the tag. For example,
    // R.layout.fragment_log yields 14, which selects the fragment_log case.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root view's tag is what ties the view to a data-binding layout of the expected name.
      // It is read only once the layout is known to belong to this mapper.
      final Object tag = view.getTag();
      if(tag == null) {
        // A known layout with no tag cannot be matched to its binding class, so this throws a
        // RuntimeException. An unknown layout, by contrast, returns null.
        throw new RuntimeException("view must have a tag");
      }
      // Each case compares the tag with the exact string for its layout. A match builds that
      // layout's binding around the given component and view. Any other tag, such as one from
      // another layout or with a different suffix, throws IllegalArgumentException with the layout
      // name and the tag received.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYTABCONTAINER: {
          // equals is called on the string literal, so a tag that is not a String fails the match
          // instead of throwing. This text must stay identical to the key put in
          // InnerLayoutIdLookup.
          if ("layout/activity_tabcontainer_0".equals(tag)) {
            return new ActivityTabcontainerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_tabcontainer is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTANALYTICSCONSENT: {
          if ("layout/fragment_analytics_consent_0".equals(tag)) {
            return new FragmentAnalyticsConsentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_analytics_consent is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTAUDIOACTIONS: {
          if ("layout/fragment_audio_actions_0".equals(tag)) {
            return new FragmentAudioActionsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_audio_actions is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTAUDIOPLAYER: {
          if ("layout/fragment_audio_player_0".equals(tag)) {
            return new FragmentAudioPlayerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_audio_player is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTAUTH: {
          if ("layout/fragment_auth_0".equals(tag)) {
            return new FragmentAuthBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_auth is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONTENT: {
          if ("layout/fragment_content_0".equals(tag)) {
            return new FragmentContentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_content is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONTENTGROUP: {
          if ("layout/fragment_content_group_0".equals(tag)) {
            return new FragmentContentGroupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_content_group is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCUSTOMSETTINGS: {
          if ("layout/fragment_custom_settings_0".equals(tag)) {
            return new FragmentCustomSettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_custom_settings is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTEDITTIMELINES: {
          if ("layout/fragment_edit_timelines_0".equals(tag)) {
            return new FragmentEditTimelinesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_edit_timelines is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFEEDSELECT: {
          if ("layout/fragment_feed_select_0".equals(tag)) {
            return new FragmentFeedSelectBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_feed_select is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTGALLERYIMAGE: {
          if ("layout/fragment_gallery_image_0".equals(tag)) {
            return new FragmentGalleryImageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_gallery_image is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTIMAGEGALLERY: {
          if ("layout/fragment_image_gallery_0".equals(tag)) {
            return new FragmentImageGalleryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_image_gallery is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLIVEAUDIOPLAYER: {
          if ("layout/fragment_live_audio_player_0".equals(tag)) {
            return new FragmentLiveAudioPlayerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_live_audio_player is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLOG: {
          if ("layout/fragment_log_0".equals(tag)) {
            return new FragmentLogBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_log is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMETEREDPAYWALLBANNER: {
          if ("layout/fragment_metered_paywall_banner_0".equals(tag)) {
            return new FragmentMeteredPaywallBannerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_metered_paywall_banner is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMINIAUDIOPLAYER: {
          if ("layout/fragment_mini_audio_player_0".equals(tag)) {
            return new FragmentMiniAudioPlayerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_mini_audio_player is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTONBOARDING: {
          if ("layout/fragment_onboarding_0".equals(tag)) {
            return new FragmentOnboardingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_onboarding is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTONBOARDINGGROUP: {
          if ("layout/fragment_onboarding_group_0".equals(tag)) {
            return new FragmentOnboardingGroupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_onboarding_group is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPAYWALL: {
          if ("layout/fragment_paywall_0".equals(tag)) {
            return new FragmentPaywallBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_paywall is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSTOREFRONTGROUP: {
          if ("layout/fragment_storefrontgroup_0".equals(tag)) {
            return new FragmentStorefrontgroupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_storefrontgroup is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSUBSCRIBE: {
          if ("layout/fragment_subscribe_0".equals(tag)) {
            return new FragmentSubscribeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_subscribe is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTIMELINE: {
          if ("layout/fragment_timeline_0".equals(tag)) {
            return new FragmentTimelineBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_timeline is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTIMELINEGROUP: {
          if ("layout/fragment_timelinegroup_0".equals(tag)) {
            return new FragmentTimelinegroupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_timelinegroup is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTWEBCONTENT: {
          if ("layout/fragment_web_content_0".equals(tag)) {
            return new FragmentWebContentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_web_content is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTWEBVIEW: {
          if ("layout/fragment_webview_0".equals(tag)) {
            return new FragmentWebviewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_webview is invalid. Received: " + tag);
        }
        // The view_ layouts from here on use the same tag check as the fragment layouts. No
        // default branch is needed because every internal id from 1 to 34 has a case, and each
        // case either returns or throws.
        case  LAYOUT_VIEWAUDIOCONTROLS: {
          if ("layout/view_audio_controls_0".equals(tag)) {
            return new ViewAudioControlsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_audio_controls is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWAUDIOEMPTYQUEUE: {
          if ("layout/view_audio_empty_queue_0".equals(tag)) {
            return new ViewAudioEmptyQueueBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_audio_empty_queue is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWAUDIOHEADERHISTORY: {
          if ("layout/view_audio_header_history_0".equals(tag)) {
            return new ViewAudioHeaderHistoryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_audio_header_history is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWAUDIOHEADERQUEUE: {
          if ("layout/view_audio_header_queue_0".equals(tag)) {
            return new ViewAudioHeaderQueueBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_audio_header_queue is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWAUDIOITEM: {
          if ("layout/view_audio_item_0".equals(tag)) {
            return new ViewAudioItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_audio_item is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWAUDIONOWPLAYING: {
          if ("layout/view_audio_now_playing_0".equals(tag)) {
            return new ViewAudioNowPlayingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_audio_now_playing is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWLIVEAUDIOCONTROLS: {
          if ("layout/view_live_audio_controls_0".equals(tag)) {
            return new ViewLiveAudioControlsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_live_audio_controls is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWLIVEAUDIONOWPLAYING: {
          if ("layout/view_live_audio_now_playing_0".equals(tag)) {
            return new ViewLiveAudioNowPlayingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_live_audio_now_playing is invalid. Received: " + tag);
        }
        // Last case, internal id 34. A layout added to INTERNAL_LAYOUT_ID_LOOKUP without its own
        // case here would fall out of the switch, and getDataBinder would return null even for a
        // valid tag.
        case  LAYOUT_VIEWSETTINGSBANNER: {
          if ("layout/view_settings_banner_0".equals(tag)) {
            return new ViewSettingsBannerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_settings_banner is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the resource id is not in INTERNAL_LAYOUT_ID_LOOKUP, since every known
    // internal id returns or throws inside the switch.
    return null;
  }

  /**
   * Variant of getDataBinder for a layout with several root views, where the tag is read from the
   * first view in the array.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array yields null before any lookup, so index 0 exists when the tag is read
    // below.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root's tag is checked; the other views in the array are not examined.
      final Object tag = views[0].getTag();
      if(tag == null) {
        // As in the single-view overload, a known layout whose first root has no tag throws
        // instead of returning null.
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so for a known layout with a tagged first view this method
      // returns null. None of this mapper's layouts is bound through the array form.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  /**
   * Reverse of the tag check in getDataBinder: it turns a root tag string back into its R.layout
   * resource id. For example, "layout/fragment_paywall_0" gives R.layout.fragment_paywall, which
   * getDataBinder then maps to internal id 19 and FragmentPaywallBindingImpl.
   */
  @Override
  public int getLayoutId(String tag) {
    // A result of 0 means an unknown tag here, matching the 0 that SparseIntArray.get gives for
    // unknown resource ids in getDataBinder.
    if (tag == null) {
      return 0;
    }
    // The first access to InnerLayoutIdLookup runs its static initializer, so the tag map is built
    // only when a tag is first resolved. An unknown tag gives null, and the test on the next line
    // keeps that null from being unboxed into a NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Looks the id up in InnerBrLookup: 0 gives "_all", 1 gives "theme", and any other id returns
   * null because SparseArray.get returns null for a missing key.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Builds a new list on each call, sized for its single entry: a fresh base-adapters mapper from
   * androidx.databinding, this mapper's only listed dependency.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Binding-variable names keyed by small int id. Keeping the table in its own nested class means
   * it is built only when convertBrIdToString first reads it.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      // These two puts are the only keys, matching the capacity of 2.
      sKeys.put(0, "_all");
      sKeys.put(1, "theme");
    }
  }

  /**
   * Tag-to-resource table for getLayoutId, the inverse of the tag checks in getDataBinder. Like
   * InnerBrLookup, it is built on first access.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Holds one entry per layout, 34 in all, the same set of layouts as INTERNAL_LAYOUT_ID_LOOKUP.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(34);

    static {
      // Each key is the exact tag string tested in the matching getDataBinder case, ending in _0.
      // The keys are distinct, so each tag resolves to one resource id, written here through the
      // fully qualified R class.
      sKeys.put("layout/activity_tabcontainer_0", com.altero.pugpigbolt.R.layout.activity_tabcontainer);
      sKeys.put("layout/fragment_analytics_consent_0", com.altero.pugpigbolt.R.layout.fragment_analytics_consent);
      sKeys.put("layout/fragment_audio_actions_0", com.altero.pugpigbolt.R.layout.fragment_audio_actions);
      sKeys.put("layout/fragment_audio_player_0", com.altero.pugpigbolt.R.layout.fragment_audio_player);
      sKeys.put("layout/fragment_auth_0", com.altero.pugpigbolt.R.layout.fragment_auth);
      sKeys.put("layout/fragment_content_0", com.altero.pugpigbolt.R.layout.fragment_content);
      sKeys.put("layout/fragment_content_group_0", com.altero.pugpigbolt.R.layout.fragment_content_group);
      sKeys.put("layout/fragment_custom_settings_0", com.altero.pugpigbolt.R.layout.fragment_custom_settings);
      sKeys.put("layout/fragment_edit_timelines_0", com.altero.pugpigbolt.R.layout.fragment_edit_timelines);
      sKeys.put("layout/fragment_feed_select_0", com.altero.pugpigbolt.R.layout.fragment_feed_select);
      sKeys.put("layout/fragment_gallery_image_0", com.altero.pugpigbolt.R.layout.fragment_gallery_image);
      sKeys.put("layout/fragment_image_gallery_0", com.altero.pugpigbolt.R.layout.fragment_image_gallery);
      sKeys.put("layout/fragment_live_audio_player_0", com.altero.pugpigbolt.R.layout.fragment_live_audio_player);
      sKeys.put("layout/fragment_log_0", com.altero.pugpigbolt.R.layout.fragment_log);
      sKeys.put("layout/fragment_metered_paywall_banner_0", com.altero.pugpigbolt.R.layout.fragment_metered_paywall_banner);
      sKeys.put("layout/fragment_mini_audio_player_0", com.altero.pugpigbolt.R.layout.fragment_mini_audio_player);
      sKeys.put("layout/fragment_onboarding_0", com.altero.pugpigbolt.R.layout.fragment_onboarding);
      sKeys.put("layout/fragment_onboarding_group_0", com.altero.pugpigbolt.R.layout.fragment_onboarding_group);
      sKeys.put("layout/fragment_paywall_0", com.altero.pugpigbolt.R.layout.fragment_paywall);
      sKeys.put("layout/fragment_storefrontgroup_0", com.altero.pugpigbolt.R.layout.fragment_storefrontgroup);
      sKeys.put("layout/fragment_subscribe_0", com.altero.pugpigbolt.R.layout.fragment_subscribe);
      sKeys.put("layout/fragment_timeline_0", com.altero.pugpigbolt.R.layout.fragment_timeline);
      sKeys.put("layout/fragment_timelinegroup_0", com.altero.pugpigbolt.R.layout.fragment_timelinegroup);
      sKeys.put("layout/fragment_web_content_0", com.altero.pugpigbolt.R.layout.fragment_web_content);
      sKeys.put("layout/fragment_webview_0", com.altero.pugpigbolt.R.layout.fragment_webview);
      sKeys.put("layout/view_audio_controls_0", com.altero.pugpigbolt.R.layout.view_audio_controls);
      sKeys.put("layout/view_audio_empty_queue_0", com.altero.pugpigbolt.R.layout.view_audio_empty_queue);
      sKeys.put("layout/view_audio_header_history_0", com.altero.pugpigbolt.R.layout.view_audio_header_history);
      sKeys.put("layout/view_audio_header_queue_0", com.altero.pugpigbolt.R.layout.view_audio_header_queue);
      sKeys.put("layout/view_audio_item_0", com.altero.pugpigbolt.R.layout.view_audio_item);
      sKeys.put("layout/view_audio_now_playing_0", com.altero.pugpigbolt.R.layout.view_audio_now_playing);
      sKeys.put("layout/view_live_audio_controls_0", com.altero.pugpigbolt.R.layout.view_live_audio_controls);
      sKeys.put("layout/view_live_audio_now_playing_0", com.altero.pugpigbolt.R.layout.view_live_audio_now_playing);
      // Last entry. A layout added to the switch needs a matching key here, or getLayoutId returns
      // 0 for its tag.
      sKeys.put("layout/view_settings_banner_0", com.altero.pugpigbolt.R.layout.view_settings_banner);
    }
  }
}
