/*
 * Renders one ToolLink for each additional link in the service's product overview, with the link's
 * name and URL passed through l10nMaybe along with their translated variants. Each link gets a
 * click handler that records a usage counter for opening the service website, tagged with the
 * service id and the link's type. Instances are composable lambdas, so they must be invoked from
 * within composition.
 */
package compose.views

import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelAdditionalLink
import com.jetbrains.toolbox.datamodel.Service
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.i18n.l10nMaybe
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.components.ToolLink

class AdditionalLinksContent(
    private val service: Service<out ServiceInstance>,
    private val statisticsManager: StatisticsManager
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val links = (service.info.value).productOverview.additionalLinks
        links.map {
            // Gives the current link a name so the nested click and logging lambdas refer to it
            // explicitly rather than through an implicit parameter.
            val link = it
            ToolLink(
                ApplicationManagerModelAdditionalLink(
                    it.type,
                    it.name.l10nMaybe(it.nameTranslated),
                    it.link.l10nMaybe(it.linkTranslated)
                )
            ) {
                statisticsManager.logger.logVararg(
                    Fus.Counters.UI.servicesOpenWebsite
                ) {
                    action = UIAction.OPEN
                    generator = UIGenerator.MOUSE
                    // Qualified with the class label because the logging receiver has its own
                    // service property, which would otherwise shadow the constructor field on the
                    // right-hand side.
                    service = this@AdditionalLinksContent.service.fusId
                    linkType = link.type
                }
            }
        }
    }
}
