/*
 * Toggles a project's favorite flag by atomically rewriting the settings flow with the entry's
 * path set to the opposite of its favorite value.
 */
package compose.components

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import kotlinx.coroutines.flow.update

class AddToFavoritesAction(
    private val settingsManager: SettingsManager,
    private val entry: ApplicationManagerModelProjectEntry
) : () -> Unit {
    override fun invoke() {
        with(settingsManager) {
            settings.update {
                // The new value negates the entry's own snapshot rather than the stored setting.
                it.markProjectFavorite(entry.project.fullPath, !entry.project.favorite)
            }
        }
    }
}
