package compose.views

import androidx.compose.runtime.MutableState
import kotlin.ranges.coerceAtLeast

internal class KitchenSinkLambda37Decrement(
    private val selectedIndexState: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        KitchenSinkLambda37.writeSelectedIndex(
            selectedIndexState,
            0.coerceAtLeast(
                KitchenSinkLambda37.readSelectedIndex(selectedIndexState) - 1
            )
        )
    }
}
