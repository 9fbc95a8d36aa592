/*
 * Stores the chosen quality in the update filter of the shared settings flow. The nested
 * SelfSettings is rebuilt with copy and written back with compareAndSet.
 */
package compose.views.settings.components

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ApplicationQuality
import com.jetbrains.toolbox.datamodel.SelfSettings
import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.jvm.internal.Lambda

class AppearanceBehaviorSection8Lambda2(private val settingsManager: SettingsManager) : Lambda<Unit>(1),
    (ApplicationQuality) -> Unit {

    override fun invoke(quality: ApplicationQuality) {
        val settings: MutableStateFlow<SelfSettings> = this.settingsManager.settings
        var current: SelfSettings

        // If another writer changed the value between the read and the write, the loop rereads it
        // and retries, so its changes are kept.
        do {
            current = settings.value
            val updated: SelfSettings = current.copy(
                update = current.update.copy(
                    current.update.filter.copy(quality = quality)
                )
            )
        } while (!settings.compareAndSet(current, updated))

    }

}
