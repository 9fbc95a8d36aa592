/*
 * Renders each available service as a large item in a collapsible column, with its title,
 * localized description, icon and action buttons. The class is itself a composable function of the
 * column scope, so it can be passed wherever such column content is expected. It holds the
 * managers, scopes and dialog state that the per-item builders need. Each service's info is read
 * as Compose state, so when that info changes, its item recomposes.
 */
package compose.components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.Service
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.i18n.l10nMaybe
import com.jetbrains.toolbox.manager.ServiceManager
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.layout.CollapsibleColumnScope
import compose.components.layout.LargeItem
import compose.navigation.Navigator
import kotlinx.coroutines.CoroutineScope
import org.xnap.commons.i18n.I18n

internal class ServicesListColumnContent(
  private val availableServices: List<Service<out ServiceInstance>>,
  private val navigator: Navigator,
  private val i18n: I18n,
  private val connectServiceDialogState: MutableState<Boolean>,
  private val statisticsManager: StatisticsManager,
  private val localScope: CoroutineScope,
  private val serviceManager: ServiceManager,
  private val osIntegrationManager: OSIntegrationManager,
) : @Composable (CollapsibleColumnScope) -> Unit {

  /**
   * The override must keep the Composable annotation because the function type it implements is
   * composable.
   */
  @Composable
  override fun invoke(scope: CollapsibleColumnScope) {
    // One large item per available service
    for (service in availableServices) {
      // collectAsState subscribes to the info flow, so a new info value recomposes this item with
      // fresh text and icon.
      val infoCollected = service.info.collectAsState().value
      // The click and action builders receive the whole service, while the title and icon builders
      // get only the collected info snapshot.
      LargeItem(
        title = serviceTitleContent(infoCollected),
        onClick = serviceClickAction(navigator, service),
        description = {
          Text(
            l10nMaybe(infoCollected.description, infoCollected.descriptionTranslated)
          )
        },
        icon = serviceDescriptionContent(infoCollected, i18n),
        action = serviceButtonsContent(
          service,
          i18n,
          connectServiceDialogState,
          statisticsManager,
          localScope,
          serviceManager,
          osIntegrationManager
        ),
      )
    }
  }
}
