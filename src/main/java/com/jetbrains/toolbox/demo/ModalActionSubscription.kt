/*
 * Listens for modal-action progress from the settings manager and navigates to a ModalAction
 * screen for each event. It returns the Subscription to the caller.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.DisposableEffectScope
import com.jetbrains.toolbox.Subscription
import navigation.Screen

class ModalActionSubscription(private val toolboxWindow: ToolboxWindow) :
    (DisposableEffectScope) -> Subscription<String> {
    override fun invoke(scope: DisposableEffectScope): Subscription<String> {
        // The String carried by each event becomes the screen's name argument.
        return toolboxWindow.settingsManager.onModalActionProgress.invoke { name ->
            toolboxWindow.navigator.navigate(Screen.ModalAction(name))
        }
    }
}
