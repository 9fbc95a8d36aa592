/*
 * Listens for the settings manager's modal-action-finished event and answers each one by
 * navigating back. It returns the Subscription to the DisposableEffectScope caller.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope
import com.jetbrains.toolbox.Subscription

class ModalActionFinishedSubscription(private val toolboxWindow: ToolboxWindow) :
    (DisposableEffectScope) -> Subscription<Unit> {
    override fun invoke(scope: DisposableEffectScope): Subscription<Unit> {
        return toolboxWindow.settingsManager.onModalActionFinished.invoke {
            toolboxWindow.navigator.back(true)
        }
    }
}
