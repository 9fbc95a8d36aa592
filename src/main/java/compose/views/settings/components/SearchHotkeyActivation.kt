/*
 * Wraps an activation callback as a no-argument function that always requests activation tagged as
 * coming from a hotkey.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.fus.FusEnums.UIGenerator

@Suppress("unused")
internal class SearchHotkeyActivation(
    private val activate: (Boolean, UIGenerator) -> Unit,
) : () -> Unit {
    override fun invoke() {
        activate(true, UIGenerator.HOTKEY)
    }
}
