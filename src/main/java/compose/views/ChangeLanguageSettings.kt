/*
 * Fills a UI-settings statistics record to describe a mouse-driven change to the language given at
 * construction.
 */
package compose.views

import com.jetbrains.toolbox.datamodel.UILanguage
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UISettings

class ChangeLanguageSettings(private val selectedLanguage: UILanguage) : (UISettings) -> Unit {
    override fun invoke(settings: UISettings) {
        settings.action = UIAction.CHANGE_LANGUAGE
        settings.generator = UIGenerator.MOUSE
        // The language is stored as its toString text.
        settings.language = selectedLanguage.toString()
    }
}
