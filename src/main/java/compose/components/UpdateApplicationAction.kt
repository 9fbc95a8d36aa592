/*
 * Starts an update of one locally installed application when invoked, as a () -> Unit callback
 * bound to a manager and an entry at construction.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import kotlinx.coroutines.launch

internal class UpdateApplicationAction(
    private val applicationManager: ApplicationManager,
    private val entry: ApplicationManagerModelLocalEntryModel
) : () -> Unit {

    override fun invoke() {
        // launch runs the update in a coroutine on applicationManager's scope, so invoke returns
        // without waiting, and entry's fields are read only once the coroutine runs.
        applicationManager.launch {
            applicationManager.updateApplication(
                entry.feedItem.applicationType,
                entry.channelId
            )
        }
    }
}
