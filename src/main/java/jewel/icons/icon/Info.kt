/*
 * Builds a 24×24 rounded-square icon on the first read and caches it in a file-private variable,
 * so every later read returns the same ImageVector.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.Dp
import jewel.icons.Icon

private var _info: ImageVector? = null

// A plain solid shape.
public val Icon.Info: ImageVector
  get() {
    _info?.let { return it }
    return ImageVector.Builder(
          name = "Info",
          defaultWidth = Dp(24f),
          defaultHeight = Dp(24f),
          viewportWidth = 24f,
          viewportHeight = 24f,
        )
        .apply {
          path(fill = SolidColor(Color(0xFF19191C))) {
            // a rounded square
            moveTo(5f, 3f)
            lineTo(19f, 3f)
            // Each corner is a quarter arc of radius 2. From (19,3) the first one moves by (2,2)
            // to (21,5), so the square spans 3 to 21 on both axes with 2-unit rounded corners.
            arcToRelative(2f, 2f, 0f, false, true, 2f, 2f)
            lineTo(21f, 19f)
            arcToRelative(2f, 2f, 0f, false, true, -2f, 2f)
            lineTo(5f, 21f)
            arcToRelative(2f, 2f, 0f, false, true, -2f, -2f)
            lineTo(3f, 5f)
            arcToRelative(2f, 2f, 0f, false, true, 2f, -2f)
            close()
          }
        }
        .build().also { _info = it }
  }
