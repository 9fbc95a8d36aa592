/*
 * Shows one service, found by id among the service manager's services, with its details read from
 * the service's info flow. A service counts as connected when any service instance has this very
 * object as parent. The footer button's action depends on requiresLogin: a login service gets
 * ConnectSpaceDialogOpener holding connectSpaceDialogState, other services get
 * ServiceConnectLauncher. The sign-in dialog is drawn after View while that state is true, and its
 * cancel action receives the same state.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.accounts.space
import com.jetbrains.toolbox.demo.LocalAccountManager
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalServiceManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.i18n.l10nMaybe
import components.layout.View
import compose.components.CancelLoginAction
import compose.components.SignInToSpaceDialog
import compose.components.ToolLinksList
import compose.jewel.SimpleHtmlView
import jewel.ButtonWithContent
import jewel.ImageFromDataUrl
import jewel.unit

/**
 * The page of a service: its icon, name, description and links, and in the footer the way to
 * connect it: a sign-in for a service that needs one, else a direct connection.
 */
@Composable
fun ServiceOverview(serviceId: String) {
    val serviceManager = LocalServiceManager.current
    val statisticsManager = LocalStatisticsManager.current
    val osIntegrationManager = LocalOsIntegration.current
    val accountManager = LocalAccountManager.current
    val localScope = rememberCoroutineScope()
    // first throws NoSuchElementException when no service has this id.
    val service = serviceManager.services.first { it.id == serviceId }
    val serviceInfo by service.info.collectAsState()
    val serviceInstances by serviceManager.serviceInstances.collectAsState()
    // === compares references, so only instances whose parent is this same service object count,
    // not an equal copy.
    val connected = serviceInstances.any { it.parent === service }
    val connectSpaceDialogState = remember { mutableStateOf(false) }

    // A service that needs login keeps the footer even when connected; any other service hides it
    // once connected.
    View(
        footerVisible = service.requiresLogin || !connected,
        footerContent = {
            ButtonWithContent(
                if (service.requiresLogin) ConnectSpaceDialogOpener(connectSpaceDialogState)
                else ServiceConnectLauncher(localScope, serviceManager, service.id, osIntegrationManager),
            ) {
                // The footer's icon is 2 units; the header below draws the same icon at 5 units.
                ImageFromDataUrl(serviceInfo.iconUrl, serviceInfo.name, Modifier.size(2.unit))
                Spacer(Modifier.width(0.5.unit))
                Text(serviceInfo.name)
            }
        },
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(2.unit)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                ImageFromDataUrl(serviceInfo.iconUrl, serviceInfo.name, Modifier.size(5.unit))
                Spacer(Modifier.width(1.unit))
                Text(serviceInfo.name, style = MaterialTheme.typography.h5)
            }
            Text(l10nMaybe(serviceInfo.description, serviceInfo.descriptionTranslated))
            // The HTML block is left out when the product overview's description is empty.
            if (serviceInfo.productOverview.htmlDescription.isNotEmpty()) {
                SimpleHtmlView(serviceInfo.productOverview.htmlDescription)
            }
            ToolLinksList { AdditionalLinksContent(service, statisticsManager)() }
        }
    }

    // Both dialog callbacks log to the servicesActions counter, one as a login action and one as a
    // register action.
    if (connectSpaceDialogState.value) {
        SignInToSpaceDialog(
            { statisticsManager.logger.logVararg(Fus.Counters.UI.servicesActions, ServiceLoginAction(it)) },
            { statisticsManager.logger.logVararg(Fus.Counters.UI.servicesActions, ServiceRegisterAction(it)) },
            CancelLoginAction(accountManager.space, connectSpaceDialogState),
        )
    }
}
