/*
 * Shared callback that does nothing, for any parameter typed () -> Unit.
 */
package compose.components

object ProjectsListNoOp : () -> Unit {
  override fun invoke() { /* no operation */
  }
}
