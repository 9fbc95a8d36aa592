/*
 * Handles a click by navigating to the Screen.TestWhatsNew destination through the given
 * Navigator.
 */
package compose.views.settings.components

import compose.navigation.Navigator
import navigation.Screen

internal class InternalSectionWhatsNewClick(
    private val navigator: Navigator
) : () -> Unit {
    override fun invoke() {
        navigator.navigate(Screen.TestWhatsNew())
    }
}
