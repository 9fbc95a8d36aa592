/*
 * Click handler for the VM-options link: records a usage counter, then opens the tool's user VM
 * options file in a coroutine.
 */
package compose.views.tools.installed.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager

import kotlinx.coroutines.launch

internal class ConfigurationSectionOpenVmOptions(
	private val statisticsManager:StatisticsManager,
	private val applicationManager:ApplicationManager,
	private val tool:ApplicationManagerModelLocalEntryModel,
	private val osIntegration:OSIntegrationManager,
):Function0<Unit>{
	override fun invoke(){
		statisticsManager
			.logger
			.log(Fus.Counters.UI.VMOptions,
			FusEnums.UIAction.OPEN,
			FusEnums.UIGenerator.MOUSE
		)
		// Logging runs first and synchronously, so the event is recorded even if opening later
		// fails; invoke returns before the file is opened.
		applicationManager
			.launch{
				ConfigurationSectionVmOptionsLoader(applicationManager,tool,osIntegration).invokeSuspend()
			}
	}
}
