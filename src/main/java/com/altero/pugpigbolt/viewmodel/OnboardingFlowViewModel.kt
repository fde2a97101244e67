/*
 * Works out which onboarding step to show next from persisted flags, config, consent settings and
 * auth, and publishes it as LiveData. getState checks the steps in a fixed order and the first
 * unmet one wins. setComplete records that a step is done and then re-evaluates, and auth changes
 * re-evaluate the state too. Observers see a new value only when the state actually changes.
 */
package com.altero.pugpigbolt.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.altero.pugpig.util.UserDefaults
import com.altero.pugpigbolt.App

class OnboardingFlowViewModel : ViewModel() {
    /**
     * Complete is only a placeholder; init replaces it at once with the computed state.
     */
    private val _state = MutableLiveData(State.Complete)

    val state = _state as LiveData<State>

    private var listeningForAuthChanges = false

    init {
        _state.value = getState()

        // Re-evaluate the state whenever auth changes, if required auth is configured
        if (App.getAuth().hasRequiredAuthConfigured()) {
            listeningForAuthChanges = true
            // Keyed by hashCode so that onCleared removes the same listener; the flag records
            // whether one was added.
            App.getAuth().addOnAuthChanged(hashCode()) { revalidateState() }
        }
    }

    override fun onCleared() {
        super.onCleared()
        if (listeningForAuthChanges) {
            App.getAuth().removeOnAuthChanged(hashCode())
        }
    }

    enum class State {
        RequiredAuth,
        Onboarding,
        AnalyticsProviderConsent,
        AnalyticsConsent,
        Complete
    }

    fun setComplete(state: State) {
        when (state) {
            // Nothing is stored for RequiredAuth; the re-check moves past it only once
            // requiresLogin() is false.
            State.RequiredAuth -> { }
            State.Onboarding -> {
                val userDefaults = UserDefaults()
                userDefaults.setBool(true, HAS_SHOWN_ONBOARDING)
                userDefaults.synchronize()
            }
            State.AnalyticsProviderConsent -> {
                // Held only in memory in the companion, so it is shared by all instances and lost
                // when the process ends.
                hasRequestedAnalyticsProviderConsent = true
            }
            State.AnalyticsConsent -> {
                val userDefaults = UserDefaults()
                userDefaults.setBool(true, HAS_SHOWN_ANALYTICS_CONSENT_SCREEN)
                userDefaults.synchronize()
            }
            State.Complete -> { /* nothing to do */
            }
        }
        revalidateState()
    }

    private fun revalidateState() {
        val newState = getState()
        // Skips setting an equal state, so observers are not re-notified.
        if (newState != _state.value) {
            _state.value = newState
        }
    }

    companion object {
        var hasRequestedAnalyticsProviderConsent = false

        /**
         * These key strings identify flags already stored, so changing them makes saved flags
         * unreadable.
         */
        const val HAS_SHOWN_ANALYTICS_CONSENT_SCREEN = "HAS_SHOWN_TRACKING_SCREEN"
        const val HAS_SHOWN_ONBOARDING = "BoltShownOnboarding"
        const val ONBOARDING_COMPLETED = "BoltOnboardingCompleted"

        /**
         * Example: help cards exist and onboarding was never shown, but this is not the first open
         * and ONBOARDING_COMPLETED is true. The onboarding step is then skipped and the consent
         * checks come next.
         */
        fun getState(): State {
            val userDefaults = UserDefaults()
            val helpCards = App.getConfig().helpScreens
            // If we have some help cards that haven't been shown, on first open or while onboarding isn't completed
            if (helpCards.isNotEmpty() &&
                (!userDefaults.boolForKey(HAS_SHOWN_ONBOARDING)) &&
                (App.INSTANCE.isFirstOpen || !userDefaults.boolForKey(
                    ONBOARDING_COMPLETED
                ))
            ) {
                return State.Onboarding
            }

            if (App.INSTANCE.consentProvider != null && !hasRequestedAnalyticsProviderConsent) {
                return State.AnalyticsProviderConsent
            }

            if (App.getAnalytics().isBasicConsentEnabled() && !userDefaults.boolForKey(
                    HAS_SHOWN_ANALYTICS_CONSENT_SCREEN
                )
            ) {
                return State.AnalyticsConsent
            }

            if (App.getAuth().requiresLogin()) {
                return State.RequiredAuth
            }

            // Side effect: reaching Complete persists ONBOARDING_COMPLETED, which later suppresses
            // onboarding on opens other than the first.
            userDefaults.setBool(true, ONBOARDING_COMPLETED)
            userDefaults.synchronize()

            // Nothing left to display
            return State.Complete
        }
    }
}
