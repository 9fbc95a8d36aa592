/*
 * Builds a 24×24 diamond icon on the first read and caches it in a file-private variable, so every
 * later read returns the same ImageVector.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.Dp
import jewel.icons.Icon

private var _space: ImageVector? = null

// A plain solid shape.
public val Icon.Space: ImageVector
  get() {
    _space?.let { return it }
    return ImageVector.Builder(
          name = "Space",
          defaultWidth = Dp(24f),
          defaultHeight = Dp(24f),
          viewportWidth = 24f,
          viewportHeight = 24f,
        )
        .apply {
          path(fill = SolidColor(Color(0xFF19191C))) {
            // a diamond
            moveTo(12f, 2f)
            // The four points (12,2), (22,12), (12,22) and (2,12) form a square turned 45°, with
            // each tip 2 units from the edge of the viewport.
            lineTo(22f, 12f)
            lineTo(12f, 22f)
            lineTo(2f, 12f)
            close()
          }
        }
        .build().also { _space = it }
  }
