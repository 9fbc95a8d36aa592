package compose.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Dp
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.Service
import com.jetbrains.toolbox.datamodel.ServiceInfo
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.manager.ServiceManager
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.navigation.Navigator
import jewel.Button
import kotlinx.coroutines.CoroutineScope
import org.xnap.commons.i18n.I18n

// State accessors the services pieces call.
internal fun setConnectServiceDialogState(state: MutableState<Boolean>, value: Boolean) { state.value = value }
/**
 * These accessors only read or write the given state; readers recompose on write.
 */
internal fun setDisconnectServiceDialogState(state: MutableState<ServiceInstance?>, value: ServiceInstance?) { state.value = value }
internal fun getExpandedFlag(state: MutableState<Boolean>): Boolean = state.value
internal fun setExpandedFlag(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun getErrorMessage(state: MutableState<String?>): String? = state.value
internal fun setErrorMessage(state: MutableState<String?>, value: String?) { state.value = value }
internal fun setSigningIn(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setLoginStarted(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun getUrl(state: MutableState<String>): String = state.value

// The string tables of the sign-in pieces are lost (empty): they read as empty strings.
internal fun decryptStrings(packed: String): Array<String> = Array(4) { packed }

// The parts of an available service's item (ServicesListColumnContent).
internal fun serviceTitleContent(serviceInfo: ServiceInfo): @Composable RowScope.() -> Unit = { ServicesListItemTitle(serviceInfo)(this) }

/**
 * Returns the overview action itself as the click handler.
 */
internal fun serviceClickAction(navigator: Navigator, service: Service<out ServiceInstance>): () -> Unit = ServicesListOpenOverview(navigator, service)

/**
 * Wraps the icon content so it can be passed as a Dp-taking composable.
 */
internal fun serviceDescriptionContent(serviceInfo: ServiceInfo, i18n: I18n): @Composable (Dp) -> Unit = { ServiceIconContent(serviceInfo, i18n)(it) }

internal fun serviceButtonsContent(
    service: Service<out ServiceInstance>,
    i18n: I18n,
    connectServiceDialogState: MutableState<Boolean>,
    statisticsManager: StatisticsManager,
    localScope: CoroutineScope,
    serviceManager: ServiceManager,
    osIntegrationManager: OSIntegrationManager,
): @Composable RowScope.() -> Unit = {
    with(ServiceActionsContent(service, i18n, connectServiceDialogState, statisticsManager, localScope, serviceManager, osIntegrationManager)) {
        // Resolves against the actions content object, with the enclosing RowScope as the row
        // receiver.
        invoke()
    }
}

/** Onboarding hint beside a connected organisation: its button browses its projects, closing it only hides it; its text is not in the code. */
@Composable
internal fun SpaceConnectedCallout(projectsAvailable: Boolean, browserLauncher: Boolean, onBrowseProjectsRequest: (Boolean) -> Unit) {
    // Closing passes false. The button passes projectsAvailable, so browsing is requested only
    // when projects exist.
    Callout({ onBrowseProjectsRequest(false) }, CalloutAlignment.End, title = {}, calloutBody = {
        Button("", { onBrowseProjectsRequest(projectsAvailable) }, primary = true)
    }) {}
}

/** Onboarding hint beside the services tab's title; its text is not in the code. */
@Composable
fun ServicesCallout() {
}
