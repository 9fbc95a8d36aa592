/*
 * Records closing an available tool's What's New screen into a UI tool action, stamped with the
 * navigation context's generator.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.fus.FusFieldDescriptions
import navigation.NavigationContext
import navigation.Screen

internal class CloseAvailableToolEvent(
    private val context: NavigationContext,
) : ((FusFieldDescriptions.UIToolAction) -> Unit) {

    override fun invoke(action: FusFieldDescriptions.UIToolAction) {
        action.action = FusEnums.UIAction.CLOSE
        action.generator = context.generator
        // The version goes in through withTool, and the cast throws unless context.from is a
        // WhatsNewInAvailableTool screen.
        action.withTool(
            (context.from as Screen.WhatsNewInAvailableTool).toolVersion
        )
    }
}
