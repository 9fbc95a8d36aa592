/*
 * Invoking it calls navigator.back with false and the HOTKEY UI generator.
 */
package components.layout

import com.jetbrains.toolbox.fus.FusEnums
import compose.navigation.Navigator

internal class ViewHeaderBackHotkey(private val navigator: Navigator) : () -> Unit {

    override fun invoke() = navigator.back(false, FusEnums.UIGenerator.HOTKEY)
}
