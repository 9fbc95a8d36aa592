/*
 * Chooses the tooltip for the hint: a selected row also shows the add-to-favorites hotkey, and an
 * unselected row shows plain text.
 */
package compose.components

import androidx.compose.runtime.Composable
import compose.jewel.HotkeyTooltip
import compose.jewel.TextTooltip
import compose.navigation.ProjectAddToFavorites

class FavoriteHintTooltip(
    private val selected: Boolean,

    private val hint: String
) {
    @Composable
    operator fun invoke() {
        if (selected) {
            HotkeyTooltip(hint, ProjectAddToFavorites)
        } else {
            TextTooltip(hint)
        }
    }
}
