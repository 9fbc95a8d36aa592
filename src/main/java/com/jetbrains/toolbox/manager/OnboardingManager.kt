package com.jetbrains.toolbox.manager

import kotlinx.coroutines.flow.Flow

/** Keeps the step the first-run wizard is on. */
interface OnboardingManager {
    /** The step the wizard is on; it starts there again when the window is opened. */
    val currentTechnicalStep: Int

    /**
     * Saves the step the wizard reopens at.
     */
    fun saveCurrentTechnicalStep(step: Int)

    /** Starts the wizard again from its first step. */
    fun reset()

    fun openNextTipBalloon()
    fun startOnboarding(startsFromToolbar: Boolean?)
    val actualModalDialogFlow: Flow<String?>
}
