/*
 * Builds a 24×24 disc icon on the first read and keeps it in a file-private variable, so every
 * later read returns the same ImageVector.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.Dp
import jewel.icons.Icon

private var _help: ImageVector? = null

// A plain solid shape.
public val Icon.Help: ImageVector
  get() {
    _help?.let { return it }
    return ImageVector.Builder(
          name = "Help",
          defaultWidth = Dp(24f),
          defaultHeight = Dp(24f),
          viewportWidth = 24f,
          viewportHeight = 24f,
        )
        .apply {
          path(fill = SolidColor(Color(0xFF19191C))) {
            // a disc
            moveTo(12f, 3f)
            // From the top point (12,3), a large arc of radius 9 goes down 18 units to (12,21),
            // and a second one comes back up. Together they trace a full circle centred at
            // (12,12).
            arcToRelative(9f, 9f, 0f, true, true, 0f, 18f)
            arcToRelative(9f, 9f, 0f, true, true, 0f, -18f)
            close()
          }
        }
        .build().also { _help = it }
  }
