/*
 * Supplies update-all content as a composable lambda. It draws a LinkButton with the given text in
 * the subtitle2 style. On click, it first logs a tools UI counter event and then calls the update
 * callback.
 */
package compose.components

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager

/**
 * Renders the "Update All" link button for updating all applications at once.
 */
internal class UpdateAllButtonContent(
    private val buttonText: String,
    private val statisticsManager: StatisticsManager,
    private val updateAllApplications: () -> Unit
) : @Composable (() -> Unit) {

    @Composable
    override operator fun invoke() {
        LinkButton(
            buttonText,
            {
                // The log call comes before updateAllApplications, so the event is recorded even
                // if the update call throws.
                statisticsManager.logger.logVararg(
                    Fus.Counters.UI.tools,
                    { data ->
                        data.action = FusEnums.UIAction.UPDATE_ALL
                        // The generator is always recorded as MOUSE, whatever actually triggered
                        // the click.
                        data.generator = FusEnums.UIGenerator.MOUSE
                        Unit
                    }
                )
                updateAllApplications()
            },
            textStyle = MaterialTheme.typography.subtitle2
        )
    }
}
