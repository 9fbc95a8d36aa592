/*
 * Immutable record of a tool to uninstall; by default it is not removed and the action is treated
 * as mouse-generated.
 */
package compose.components

import com.jetbrains.toolbox.fus.FusEnums.UIGenerator

data class ToolUninstallInfo(val name: String, val applicationType: String, val channelId: String, val remove: Boolean = false, val eventGenerator: UIGenerator = UIGenerator.MOUSE)
