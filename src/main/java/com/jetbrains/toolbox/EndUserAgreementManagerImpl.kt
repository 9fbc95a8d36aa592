/*
 * Stores the agreement flag in the shared storage state. On acceptance it also records the
 * statistics choice and moves to onboarding or to the main screen.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.manager.OnboardingManagerImpl
import com.jetbrains.toolbox.manager.StorageManager
import compose.navigation.Navigator
import kotlinx.coroutines.flow.update
import navigation.Screen

/** Keeps whether the agreement was accepted in the storage; accepting leads on to onboarding until it is finished. */
class EndUserAgreementManagerImpl(
    private val storageManager: StorageManager,
    private val onboardingManager: OnboardingManagerImpl,
) : EndUserAgreementManager {
    /**
     * Reads and writes go straight through the storage flow, so no copy of the flag is held here.
     */
    override var isAccepted: Boolean
        get() = storageManager.storage.value.endUserAgreementAccepted
        set(value) = storageManager.storage.update { it.copy(endUserAgreementAccepted = value) }

    override fun accept(settings: SettingsManager, navigator: Navigator, statsAllowed: Boolean) {
        isAccepted = true
        settings.settings.update { it.copy(statistics = it.statistics.copy(statsAllowed)) }
        // The flag and the statistics choice are set before navigating, so the next screen already
        // sees both.
        navigator.navigate(if (onboardingManager.isFinished) Screen.Main else Screen.Onboarding, force = true)
    }
}
