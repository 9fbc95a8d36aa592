package compose.views

import androidx.compose.runtime.MutableState

/** Callback that writes the entered text into the given state. */
internal class KitchenSinkLambda22(
  private val textState: MutableState<String>
) : Function1<String, Unit> {
  override fun invoke(text: String) {
    textState.value = text
  }
}
