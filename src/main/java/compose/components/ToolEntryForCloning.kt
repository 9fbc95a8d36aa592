/*
 * Holds a tool's application id and channel together with its name and icon.
 */
package compose.components

import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel

internal data class ToolEntryForCloning(
    val applicationIdAndChannel: ApplicationIdAndChannel,
    val name: String,
    val icon: String,
)
