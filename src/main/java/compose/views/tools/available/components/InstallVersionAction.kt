package compose.views.tools.available.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem

import kotlinx.coroutines.launch

/**
 * Action that will be used when installing a specific version of an application
 */
class InstallVersionAction(
    private val applicationManager: ApplicationManager,
    private val onInstallEvent: () -> Unit,
    private val version: ApplicationManagerModelRemoteFeedItem
) : () -> Unit {
    override fun invoke() {
        applicationManager.launch {
            applicationManager.installApplication(version.applicationType, version.build)
        }
        // Notified right after the install is started, without waiting for it to finish
        onInstallEvent()
    }
}
