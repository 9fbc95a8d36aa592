/*
 * Turns text from a settings field into a Long and applies it asynchronously on the application
 * manager's coroutine scope.
 */
package compose.views.tools.installed.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.IntelliJModel

import kotlinx.coroutines.launch

internal class ConfigurationSectionNullCheckAction(
	private val applicationManager: ApplicationManager,
	private val tool: ApplicationManagerModelLocalEntryModel,
	private val intellijSettings: IntelliJModel,
):(String)->Unit{
	override fun invoke(value:String){
		applicationManager
			.launch{
				// Text that is not a whole number or overflows a Long, such as "12a", becomes null
				// here.
				ApplySettingsModelAction(applicationManager,tool,intellijSettings,value.toLongOrNull())()
			}
	}
}
