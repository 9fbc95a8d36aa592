package compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.Storage
import com.jetbrains.toolbox.datamodel.DataloreServiceInstance
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.datamodel.SpaceServiceInstance
import com.jetbrains.toolbox.manager.StatisticsManager
import com.jetbrains.toolbox.manager.StorageManager

import jewel.unit

import kotlinx.coroutines.CoroutineScope

class ServicesListItemsContent(
    private val connectedServices: List<ServiceInstance>,
    private val spaceProjectsAvailabilityByInstanceDomain: Map<String, Boolean>,
    private val connectServiceDialogState: MutableState<Boolean>,
    private val localScope: CoroutineScope,
    private val statisticsManager: StatisticsManager,
    private val osIntegrationManager: OSIntegrationManager,
    private val disconnectServiceDialogState: MutableState<ServiceInstance?>,
    private val storageManager: StorageManager,
    private val onBrowseSpaceProjectsRequest: (String) -> Unit,
    private val storage: State<Storage?>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            connectedServices.forEachIndexed { serviceListIndex, service ->
                when (service) {
                    is SpaceServiceInstance -> ConnectedSpaceItem(
                        instance = service,
                        hasSpaceInstanceProjects = spaceProjectsAvailabilityByInstanceDomain[service.domain] == true,
                        launcher = Launcher.Browser,
                        showTopBorder = serviceListIndex > 0,
                        connectAction = SpaceConnectAction(localScope, statisticsManager, osIntegrationManager, service),
                        copyLinkAction = ServicesListNoopAction,
                        expandAction = remember(connectServiceDialogState) {
                            ToggleExpandedAction(connectServiceDialogState)
                        },
                        disconnectAction = DisconnectSpaceAction(service, disconnectServiceDialogState),
                        browseProjectsAction = BrowseSpaceAction(
                            osIntegrationManager,
                            service,
                            storageManager,
                            onBrowseSpaceProjectsRequest,
                            storage,
                        ),
                    )

                    is DataloreServiceInstance -> ConnectedDataloreItem(
                        instance = service,
                        connectAction = DataloreConnectAction(localScope, statisticsManager, osIntegrationManager, service),
                        disconnectAction = DisconnectDataloreAction(service, disconnectServiceDialogState),
                    )
                }
            }

            Spacer(Modifier.height(4.5.unit))
        }
    }
}
