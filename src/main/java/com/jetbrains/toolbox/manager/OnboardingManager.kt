package com.jetbrains.toolbox.manager

import kotlinx.coroutines.flow.Flow

/** Keeps the step the first-run wizard is on. */
interface OnboardingManager {
    fun saveCurrentTechnicalStep(step: Int)

    /** Starts the wizard again from its first step. */
    fun reset()

    fun openNextTipBalloon()
    fun startOnboarding(startsFromToolbar: Boolean?)
    val actualModalDialogFlow: Flow<String?>
}
