/*
 * Lays out every icon in Icon.AllIcons as rows of up to nine, each shown as an IconButton inside a
 * tooltip that shows its name. invoke splits the list into index ranges, and renderRow draws one
 * range.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import compose.jewel.TooltipArea
import jewel.IconButton
import jewel.getUnit
import jewel.icons.Icon
import jewel.icons.AllIcons

/**
 * Renders all icons in a grid, nine icons per row.
 */
object ComposableSingletonsKitchenSinkKt9 {
  @Composable
  operator fun invoke(scope: RowScope): Unit = Column(Modifier, Arrangement.Top, Alignment.Start) {
    val allIcons = Icon.AllIcons
    // For example, 20 icons give 2 full rows covering indices 0 to 17, and a remainder of 2 that
    // becomes a last row for indices 18 and 19.
    val fullRows = allIcons.size / 9
    val remainder = allIcons.size % 9

    var start = 0
    repeat(fullRows) {
      val end = start + 9
      renderRow(start, end)
      start += 9
    }

    // The short last row is drawn only when the size is not a multiple of nine, so no empty Row is
    // emitted.
    if (remainder > 0) {
      renderRow(start, start + remainder)
    }
  }

  @Composable
  private fun renderRow(start: Int, end: Int) = Row(
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.Top,
  ) {
    // The end index is exclusive, and callers keep it at or below the list size.
    val sub = Icon.AllIcons.subList(start, end)
    sub.forEach { icon ->
      TooltipArea(icon.name) {
        IconButton(
          icon,
          contentDescription = icon.name,
          onClick = {},
          modifier = Modifier.padding(getUnit(1)),
        )
      }
    }
  }
}
