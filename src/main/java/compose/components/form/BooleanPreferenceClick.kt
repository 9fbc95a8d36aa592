/*
 * Click handler that passes the inverse of the captured value to onChange.
 */
package compose.components.form

internal class BooleanPreferenceClick(
    private val onChange: (Boolean) -> Unit,
    private val value: Boolean,
) : () -> Unit {
    override fun invoke() {
        onChange(!value)
    }
}
