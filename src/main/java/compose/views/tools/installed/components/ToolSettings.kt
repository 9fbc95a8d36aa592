/*
 * Builds the settings tab as one column: two form fields, then the configuration section for the
 * same model. The application manager, statistics manager, OS integration and i18n locals are read
 * once at the top and handed to the content builders as plain arguments. Each builder call such as
 * LabelEntryContent(i18n) returns something that is invoked on the spot, some with the surrounding
 * scope passed explicitly as this.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import com.jetbrains.toolbox.demo.LocalStatisticsManager

import compose.components.form.DescriptionEntry
import compose.components.form.Field
import compose.components.form.LabelEntry

/**
 * The settings tab of an installed tool: its custom name, where it is installed (with the
 * one-click launch hint and the VM options of IDE-platform tools), then [ConfigurationSection].
 */
@Composable
fun ToolSettings(model: ApplicationManagerModelLocalEntryModel) {
    val applicationManager = LocalApplicationManager.current
    val statisticsManager = LocalStatisticsManager.current
    val osIntegration = LocalOsIntegration.current
    val i18n = LocalI18n.current
    // TestTagSetter supplies the semantics properties for the whole column.
    Column(Modifier.semantics(properties = TestTagSetter)) {
        Field(
            label = { LabelEntryContent(i18n)() },
            input = { CustomNameInputContent(model, i18n, applicationManager)(this) },
        )
        Field(
            label = { LabelEntry { LabelContent(i18n)(this) } },
            trailingAction = { CopyPathContent(model, i18n)() },
            description = {
                DescriptionEntry { OpenPathLinkContent(i18n, osIntegration, model)(this) }
                DescriptionEntryContent(i18n, osIntegration, model)
                if (model.settingsModel.intellij != null) {
                    // Only tools whose settings model has an intellij part get this column; for
                    // the rest the description holds only the path link and the entry content.
                    ConfigurationSectionColumnContent(i18n, statisticsManager, applicationManager, model, osIntegration)(this)
                }
            },
            input = { DisplayPathText(model) },
        )
        // Placed after both fields, so it sits below them in the column.
        ConfigurationSection(model)
    }
}
