/*
 * Builds the observable state of a subscription screen from the auth object: the levels with the
 * currently subscribed one marked, the features of the selected level, the offered subscriptions
 * with localised prices, and whether the selected level is already held. Setting
 * selectedLevelIndex reloads features and subscriptions, and auth changes republish the levels.
 * Without a level group, only the flat subscription list is loaded. Every LiveData is set with
 * postValue, so values arrive later on the main thread.
 */
package com.altero.pugpigbolt.viewmodel

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.altero.pugpigbolt.App
import com.altero.pugpigbolt.domain.BoltConfig
import com.altero.pugpigbolt.util.StringUtils

class SubscribeViewModel : ViewModel() {

  companion object {
    const val SUBSCRIBED_TO_LEVEL_ID = "com.altero.pugpigbolt.viewmodel.SubscribeViewModel.SUBSCRIBED_TO_LEVEL_ID"
  }

  var selectedSubscriptionId: String? = null

  private val auth = App.getAuth()

  private val subscriptionLevelGroup: BoltConfig.SubscriptionLevelGroup? = auth.getSubscriptionLevelGroup()
  val isEligibleForThirdPartySignIn = auth.isEligibleForThirdPartySignIn()
  /**
   * Mutable because the auth-changed listener refreshes it.
   */
  private var currentlySubscribedLevel: BoltConfig.SubscriptionLevel? = auth.getCurrentlySubscribedLevel()

  /**
   * Feature ids from every level, in first-seen order with duplicates dropped, so each appears
   * once.
   */
  private val allFeatures = LinkedHashSet<String>(
      subscriptionLevelGroup?.subscriptionLevels?.flatMap { it.grantedFeatures } ?: emptyList())

  data class Level(val id: String, val subscribed: Boolean)
  private val _levels = MutableLiveData<List<Level>>()
  val levels: LiveData<List<Level>> = _levels

  /**
   * -1 means no level is selected; reloads only run when the value actually changes.
   */
  var selectedLevelIndex = -1
    set(value) {
      if (field != value) {
        field = value
        loadFeatures()
        loadSubscriptions()
      }
    }

  data class Feature(val id: String, val text: String, val enabled: Boolean)
  private val _features = MutableLiveData<List<Feature>>()
  val features: LiveData<List<Feature>> = _features

  data class Subscription(val id: String, val price: String?, val smallPrint: String?)
  private val _subscriptions = MutableLiveData<List<Subscription>>()
  val subscriptions: LiveData<List<Subscription>> = _subscriptions

  private val _isSubscribedToSelectedLevel = MutableLiveData(false)
  val isSubscribedToSelectedLevel: LiveData<Boolean> = _isSubscribedToSelectedLevel

  private fun getSelectedLevel(): BoltConfig.SubscriptionLevel? {
    return subscriptionLevelGroup?.subscriptionLevels?.getOrNull(selectedLevelIndex)
  }

  init {
    // Assigning through the setter triggers the first load; if initialLevel is not in the list,
    // indexOf gives -1, equal to the default, so nothing loads.
    subscriptionLevelGroup?.let { group ->
      selectedLevelIndex = group.subscriptionLevels.indexOf(group.initialLevel)
      _levels.postValue(group.subscriptionLevels.map { it.toLevel() })
      // Keyed by hashCode so onCleared removes this same listener.
      auth.addOnAuthChanged(hashCode()) {
        if (currentlySubscribedLevel != auth.getCurrentlySubscribedLevel()) {
          currentlySubscribedLevel = auth.getCurrentlySubscribedLevel()
          _levels.postValue(group.subscriptionLevels.map { it.toLevel() })
        }
      }
    } ?: run {
      // With no group no level is selected, so every active subscription id is offered.
      loadSubscriptions()
    }
  }

  override fun onCleared() {
    super.onCleared()
    subscriptionLevelGroup?.let {
      auth.removeOnAuthChanged(hashCode())
    }
  }

  private fun loadFeatures() {
    getSelectedLevel()?.let { selectedLevel ->
      _features.postValue(allFeatures.map {
        // Enabled only when the selected level grants this feature.
        Feature(it, StringUtils.getNamedLocalisableString("subscribe_subscription_feature_${it}_description"), selectedLevel.grantedFeatures.contains(it))
      })
    }
  }

  private fun loadSubscriptions() {
    // Matched by name, not identity.
    val currentLevelIndex = subscriptionLevelGroup?.subscriptionLevels?.indexOfFirst { it.name == currentlySubscribedLevel?.name } ?: -1
    val selectedLevelIndex = subscriptionLevelGroup?.subscriptionLevels?.indexOf(getSelectedLevel())
      ?: -1
    // Earlier entries count as covered: current at index 2 and selected at 1 gives true; selected
    // at 3 gives false.
    val levelSelectionIsAboveOrSame = (currentLevelIndex >= 0) && (selectedLevelIndex >= 0) && (selectedLevelIndex <= currentLevelIndex)
    _isSubscribedToSelectedLevel.postValue(levelSelectionIsAboveOrSame)

    // Only ids listed in the selected level's subs are offered.
    _subscriptions.postValue(
        if (getSelectedLevel() != null) auth.getActiveSubscriptionIds().filter { getSelectedLevel()!!.subs.contains(it) }.map { it.toSubscription() }
        else auth.getActiveSubscriptionIds().map { it.toSubscription() })
  }

  private fun BoltConfig.SubscriptionLevel.toLevel() =
      Level(name, name == currentlySubscribedLevel?.name)

  private fun String.toSubscription() =
      Subscription(this, StringUtils.getNamedLocalisableStringWithSubstitutions("subscribe_to_${this}", auth.productPricingSubstitutions()), StringUtils.getNamedLocalisableStringWithSubstitutions("thereafter_for_${this}", auth.productPricingSubstitutions()))

  fun subscribe(activity: Activity, id: String) {
    auth.storeSubscribe(activity, id)
  }

  fun updateSubscriptions() {
    // Reloads the list once auth has finished updating.
    auth.updateSubscriptions {
      loadSubscriptions()
    }
  }

}
