/*
 * Invoking this callback sets the held Compose boolean state to false.
 */
package compose.views

import androidx.compose.runtime.MutableState

internal class KitchenSinkCalloutContainerLambda(val calloutState: MutableState<Boolean>) :
  Function0<Unit> {
  override operator fun invoke() {
    calloutState.value = false
  }
}
