/*
 * Defines a composable whose custom measure policy gives its first child and itself one fixed
 * square size, converted from dp during measurement.
 */
package compose.components.layout

import androidx.compose.runtime.Composable
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp

@Composable
fun Resizer(
    size: Dp,
    content: @Composable () -> Unit
) {
    Layout(content=content, measurePolicy=
        object : MeasurePolicy {
            // Forces the first child into a square of the given size, ignoring incoming constraints
            override fun MeasureScope.measure(
                measurables: List<Measurable>,
                constraints: Constraints
            ): MeasureResult {
                // Conversion uses the current density, so 10.dp at density 2.5 gives 25 pixels.
                val sizePx = size.roundToPx()
                val measureConstraints = Constraints.fixed(sizePx, sizePx)
                // first() throws if content emits no child, and any later children are never
                // measured or placed.
                val placeable = measurables.first().measure(measureConstraints)
                // Fixed constraints make maxWidth and maxHeight both equal sizePx, so the layout
                // reports the child's size.
                return layout(measureConstraints.maxWidth, measureConstraints.maxHeight) {
                    placeable.place(0, 0)
                }
            }
        }
    )
}
