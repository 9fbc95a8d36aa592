/*
 * Exposes the MainMenu composable through a class-level Content function.
 */
package views

import androidx.compose.runtime.Composable

class MainMenuUpdateLambda {
    @Composable
    fun Content() {
        MainMenu()
    }
}
