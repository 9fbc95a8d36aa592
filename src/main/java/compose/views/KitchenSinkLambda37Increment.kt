package compose.views

import androidx.compose.runtime.MutableState
import kotlin.ranges.coerceAtMost

internal class KitchenSinkLambda37Increment(
    private val count: Int,
    private val selectedIndexState: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        KitchenSinkLambda37.writeSelectedIndex(
            selectedIndexState,
            (count - 1).coerceAtMost(
                KitchenSinkLambda37.readSelectedIndex(selectedIndexState) + 1
            )
        )
    }
}
