/*
 * Adapts an icon composable taking a description into a no-argument composable call.
 */
package compose.components.layout

import androidx.compose.runtime.Composable

internal class TitleIconContent(private val icon: @Composable (String) -> Unit, private val iconDescription: String) {
    @Composable operator fun invoke() {
        icon(iconDescription)
    }
}
