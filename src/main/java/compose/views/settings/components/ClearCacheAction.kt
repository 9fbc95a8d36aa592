/*
 * Clears the download cache in a coroutine on GlobalScope, and holds removingState at true from
 * before the clearDownloadCache call until it returns, so observers of that state see the work in
 * progress.
 */
package compose.views.settings.components

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.ApplicationDiskUsage
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class ClearCacheAction(
  private val diskUsageManager: ApplicationDiskUsage,
  private val removingState: MutableState<Boolean>
) : () -> kotlin.Unit {
    override fun invoke() {
        GlobalScope.launch {
            removingState.value = true
            diskUsageManager.clearDownloadCache()
            removingState.value = false
        }
    }
}
