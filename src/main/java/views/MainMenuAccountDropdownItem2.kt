/*
 * Shows the dropdown entry for the active account by passing it to AccountDropdownItem inside a
 * row scope.
 */
package views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.accounts.JetBrainsAccount

internal class MainMenuAccountDropdownItem2(
    private val activeAccount: JetBrainsAccount,
) {
    @Composable
    operator fun RowScope.invoke() {
        AccountDropdownItem(activeAccount)
    }
}
