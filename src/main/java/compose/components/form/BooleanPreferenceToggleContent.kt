/*
 * Composable content that draws a jewel Toggle showing value and forwards each new state to
 * onChange.
 */
package compose.components.form

import androidx.compose.runtime.Composable
import jewel.Toggle

internal class BooleanPreferenceToggleContent(
    private val value: Boolean,
    private val onChange: (Boolean) -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Toggle(value, onChange)
    }
}
