/*
 * Marks a UI settings record as a close action with the navigation context's generator, setting
 * the same two fields as CloseUiSettingsEvent.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.fus.FusFieldDescriptions
import navigation.NavigationContext

internal class CloseUiSettingsEventOther(
    private val context: NavigationContext,
) : ((FusFieldDescriptions.UISettings) -> Unit) {

    override fun invoke(settings: FusFieldDescriptions.UISettings) {
        settings.action = FusEnums.UIAction.CLOSE
        settings.generator = context.generator
    }
}
