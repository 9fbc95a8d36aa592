/*
 * Action that clears a field by passing an empty string to onValueChange.
 */
package compose.components.form

internal class ClearValueAction(private val onValueChange: (String) -> Unit) : () -> Unit {
  override fun invoke() {
    onValueChange("")
  }
}
