package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.GraphicsApi
import kotlinx.coroutines.flow.update

/**
 * This class implements the function of (GraphicsApi) -> Unit to update the graphics API in the InternalSettings of the SettingsManager.
 *
 * @param settingsManager The SettingsManager instance used to manage application settings.
 */
class InternalSectionGraphicsApi(private val settingsManager: SettingsManager) :
    (GraphicsApi) -> Unit {

    /**
     * Updates the graphics API in the InternalSettings of the SettingsManager with the provided API.
     *
     * @param graphicsApi The GraphicsApi to be set.
     */
    override fun invoke(graphicsApi: GraphicsApi) {
        settingsManager.settings.update { current ->
            current.copy(
                internal = current.internal.copy(graphicsApi = graphicsApi)
            )
        }
    }
}
