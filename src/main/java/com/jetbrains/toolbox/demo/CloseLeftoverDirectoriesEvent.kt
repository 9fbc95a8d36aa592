/*
 * Marks a leftover-directories UI record as a close action and copies the generator from the
 * navigation context, attaching no version.
 */
package com.jetbrains.toolbox.demo

import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.fus.FusFieldDescriptions
import navigation.NavigationContext

internal class CloseLeftoverDirectoriesEvent(
    private val context: NavigationContext,
) : ((FusFieldDescriptions.UILeftoverDirectories) -> Unit) {

    override fun invoke(directories: FusFieldDescriptions.UILeftoverDirectories) {
        directories.action = FusEnums.UIAction.CLOSE
        directories.generator = context.generator
    }
}
