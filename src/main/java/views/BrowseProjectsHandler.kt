/*
 * Turns a project-browse request into a one-argument function: clears any project filter text,
 * stores the given string as the browse state, then switches to the Projects tab.
 */
package views

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import com.jetbrains.toolbox.Tab
import compose.navigation.Navigator

class BrowseProjectsHandler(
    private val navigator: Navigator,
    private val projectFilterDelegate: MutableState<TextFieldValue>,
    private val browseSpaceProjectsStateDelegate: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        // Clears the filter only when it holds text.
        if (projectFilterDelegate.value.text.isNotEmpty()) {
            projectFilterDelegate.value = TextFieldValue("")
        }
        browseSpaceProjectsStateDelegate.value = it
        navigator.changeTab(Tab.Projects)
    }
}
