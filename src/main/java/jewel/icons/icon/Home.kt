/*
 * Builds a 24×24 house-shaped icon on the first read and caches it in a file-private variable, so
 * every later read returns that same ImageVector.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.Dp
import jewel.icons.Icon

private var _home: ImageVector? = null

// A plain solid shape.
public val Icon.Home: ImageVector
  get() {
    _home?.let { return it }
    return ImageVector.Builder(
          name = "Home",
          defaultWidth = Dp(24f),
          defaultHeight = Dp(24f),
          viewportWidth = 24f,
          viewportHeight = 24f,
        )
        .apply {
          path(fill = SolidColor(Color(0xFF19191C))) {
            // a house: roof and walls
            moveTo(12f, 3f)
            // From the apex (12,3) the outline goes to the right eave (21,11), in to the wall at
            // x=19, down to the floor at y=21, across to x=5, up to y=11 and out to the left eave
            // (3,11). close draws the left roof slope back to the apex.
            lineTo(21f, 11f)
            lineTo(19f, 11f)
            lineTo(19f, 21f)
            lineTo(5f, 21f)
            lineTo(5f, 11f)
            lineTo(3f, 11f)
            close()
          }
        }
        .build().also { _home = it }
  }
