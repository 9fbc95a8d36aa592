/*
 * Pairs a tool key with an enter action and a composable that gets a disabled flag and uninstall
 * callback.
 */
package compose.components

import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel

internal data class ToolItem(
    val key: ApplicationIdAndChannel,
    val onEnter: () -> Unit,
    val content: @Composable (isDisabled: Boolean, onToolUnInstalled: (ToolUninstallInfo) -> Unit) -> Unit,
)
