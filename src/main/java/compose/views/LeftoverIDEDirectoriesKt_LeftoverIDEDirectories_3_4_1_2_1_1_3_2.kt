/*
 * A suspending block that, when run in a coroutine, asks osIntegrationManager to open the captured
 * configDir path.
 */
package compose.views

import com.jetbrains.toolbox.OSIntegrationManager
import kotlinx.coroutines.CoroutineScope

internal class `LeftoverIDEDirectoriesKt$LeftoverIDEDirectories$3$4$1$2$1$1$3$2`(
   internal val osIntegrationManager: OSIntegrationManager,
   internal val configDir: String
) : suspend (CoroutineScope) -> Unit {

   override suspend fun invoke(scope: CoroutineScope) {
      osIntegrationManager.openPath(configDir)
   }
}
