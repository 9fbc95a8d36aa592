/*
 * Binds a RowScope title lambda to a stored RowScope so it can be called without arguments.
 */
package compose.components.layout

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal class SmallItemTitleContent(private val title: @Composable RowScope.() -> Unit, private val rowScope: RowScope) {
    @Composable operator fun invoke() {
        with(rowScope) {
            title()
        }
    }
}
