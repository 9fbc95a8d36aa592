package com.jetbrains.toolbox.manager

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.update

/**
 * Keeps the step the first-run wizard is on in the storage. Finishing the wizard saves the step after its last one,
 * so the wizard is finished once the saved step reaches [STEP_COUNT].
 */
class OnboardingManagerImpl(private val storageManager: StorageManager) : OnboardingManager {
    /**
     * Read from the storage on every access; nothing is cached here.
     */
    override val currentTechnicalStep: Int get() = storageManager.storage.value.onboardingStep

    /**
     * The check is >=, so any saved step past the last one also counts as finished.
     */
    val isFinished: Boolean get() = currentTechnicalStep >= STEP_COUNT

    override fun saveCurrentTechnicalStep(step: Int) {
        // `update` retries against concurrent changes and keeps the other fields of the storage.
        storageManager.storage.update { it.copy(onboardingStep = step) }
    }

    override fun reset() = saveCurrentTechnicalStep(0)

    override fun openNextTipBalloon() {}

    /**
     * Starting always goes back to step 0, whatever [startsFromToolbar] is.
     */
    override fun startOnboarding(startsFromToolbar: Boolean?) = reset()

    override val actualModalDialogFlow: Flow<String?> = flowOf(null)

    companion object {
        /** The number of steps of the first-run wizard: welcome, agreement, configuration. */
        const val STEP_COUNT = 3
    }
}
