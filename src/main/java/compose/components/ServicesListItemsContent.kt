/*
 * Renders the connected services as a top-aligned column, one item per instance in list order,
 * then a small fixed gap. Space instances get a full item whose callbacks are built from the
 * passed managers, coroutine scope, dialog states and storage. Project availability and onboarding
 * suppression for that item are looked up by the instance's domain. Datalore instances get a
 * simpler item with only run and disconnect callbacks.
 */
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

/**
 * Holds no state of its own, so changes made through the callbacks land in the MutableStates the
 * caller passed in and are seen by anything else holding them.
 */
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
    private val storage: State<Storage>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A ServiceInstance that is neither Space nor Datalore matches no branch and adds
            // nothing. A domain missing from the availability map gives null, which the == true
            // check turns into false. Reading storage.value during composition makes the item
            // recompose when storage changes.
            connectedServices.forEachIndexed { serviceListIndex, service ->
                when (service) {
                    is SpaceServiceInstance -> ConnectedSpaceItem(
                        instance = service,
                        projectsAvailable = spaceProjectsAvailabilityByInstanceDomain[service.domain] == true,
                        principalLauncher = Launcher.Browser,
                        suppressOnboarding = storage.value.isSpaceOnboardingSuppressed(service.domain),
                        onRunRequest = ServiceOpenHandler(localScope, statisticsManager, osIntegrationManager, service),
                        onInstallAppRequest = ServicesListEmptyLambda,
                        onAddAnotherInstanceRequest = remember(connectServiceDialogState) {
                            // Keyed on the dialog state, so the same action object is kept across
                            // recompositions and a new one is made only when a different
                            // MutableState is passed.
                            ToggleExpandedAction(connectServiceDialogState)
                        },
                        onDisconnectRequest = DisconnectServiceClick(service, disconnectServiceDialogState),
                        onBrowseProjectsRequest = ServicesListOpenProjectsLambda(
                            osIntegrationManager,
                            service,
                            storageManager,
                            onBrowseSpaceProjectsRequest,
                            storage,
                        ),
                    )

                    is DataloreServiceInstance -> ConnectedDataloreItem(
                        instance = service,
                        onRunRequest = ServicesListLauncherLambda(localScope, statisticsManager, osIntegrationManager, service),
                        onDisconnectRequest = ServicesListSetDisconnectDialogLambda(service, disconnectServiceDialogState),
                    )
                }
            }

            // The gap is added after the last item, and also when the list is empty.
            Spacer(Modifier.height(4.5.unit))
        }
    }
}
