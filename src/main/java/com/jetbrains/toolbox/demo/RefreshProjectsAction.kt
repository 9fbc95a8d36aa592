/*
 * A suspending action that asks the toolbox window's projects manager to refresh and does not use
 * the coroutine scope it receives.
 */
package com.jetbrains.toolbox.demo

import kotlinx.coroutines.CoroutineScope

internal class RefreshProjectsAction(
    private val toolboxWindow: ToolboxWindow,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        toolboxWindow.projectsManager.refresh()
    }
}
