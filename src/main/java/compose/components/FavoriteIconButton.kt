/*
 * Renders the favorite toggle as an icon button that runs the supplied handler when clicked.
 */
package compose.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import jewel.IconButton
import jewel.getUnit
import jewel.icons.Icon
import jewel.icons.icon.Favorite
import jewel.icons.icon.FavoriteOutlined

class FavoriteIconButton(
    private val entry: ApplicationManagerModelProjectEntry,

    private val hint: String,
    private val handleAddToFavoritesClick: () -> Unit
) {
    @Composable
    operator fun invoke() {
        IconButton(
            if (entry.project.favorite) {
                Icon.Favorite
            } else {
                jewel.icons.Icon.FavoriteOutlined
            },
            getUnit(2),
            getUnit(3),
            hint,
            handleAddToFavoritesClick
        )
    }
}
