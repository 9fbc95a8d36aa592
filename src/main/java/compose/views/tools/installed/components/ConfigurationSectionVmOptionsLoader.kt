/*
 * Opens the user VM options file for one installed tool, identified by its feed item's application
 * type and its channel id, and passes the OS integration manager along; it must run inside a
 * coroutine.
 */
package compose.views.tools.installed.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

internal class ConfigurationSectionVmOptionsLoader(
	private val applicationManager:ApplicationManager,
	private val tool:ApplicationManagerModelLocalEntryModel,
	private val osIntegration:OSIntegrationManager,
){
	suspend fun invokeSuspend(){
		applicationManager
			.openUserVmOptionsFile(
				tool.feedItem.applicationType,
				tool.channelId,
				osIntegration
			)
	}
}
