/*
 * Click handler for the third-party software entry. Each call records a mouse-generated open
 * action in usage statistics, then navigates to the third-party screen, in that order.
 */
package compose.views.settings

import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.navigation.Navigator
import navigation.Screen

class ThirdPartySoftwareClick(
    private val statisticsManager: StatisticsManager,
    private val navigator: Navigator,
) : () -> Unit {
    override fun invoke() {
        statisticsManager.logger.log(
            Fus.Counters.UI.thirdPartySoftware,
            FusEnums.UIAction.OPEN,
            FusEnums.UIGenerator.MOUSE
        )
        navigator.navigate(Screen.ThirdParty)
    }
}
