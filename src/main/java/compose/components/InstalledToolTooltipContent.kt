package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

import compose.jewel.HotkeyTooltip
import compose.jewel.TextTooltip
import compose.navigation.Hotkey
import compose.navigation.updateSelectedTool

class InstalledToolTooltipContent(
    private val selected: Boolean,
    private val tooltip: String
) : Function2<Composer?, Int, Unit> {
    @Composable
    override operator fun invoke(composer: Composer?, i: Int) {
        if (i and 11 xor 2 != 0 || !composer!!.skipping) {
            if (selected) {
                composer.startReplaceableGroup(-1072601728)
                HotkeyTooltip(
                    tooltip,
                    arrayOf<Hotkey>(updateSelectedTool),
                    composer,
                    64
                )
                composer.endReplaceableGroup()
            } else {
                composer.startReplaceableGroup(-1072601654)
                TextTooltip(tooltip, composer, 0)
                composer.endReplaceableGroup()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
