/*
 * Builds a 24-by-24 vector icon as an extension property on Icon. The first read creates the
 * ImageVector and caches it in a private file-level variable, and later reads return that
 * instance. The drawable's name comes from the second entry of a private string array.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.EvenOdd
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import jewel.icons.Icon

public val Icon.Directory: ImageVector
    get() {
        if (_directory != null) {
            return _directory!!
        }
        _directory = Builder(name = Directory_strings[1], defaultWidth = 24.0.dp, defaultHeight
                = 24.0.dp, viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeLineWidth = 0.0f,
                    strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
                    pathFillType = EvenOdd) {
                moveTo(10.5f, 6.0f)
                horizontalLineTo(4.0f)
                verticalLineTo(17.0f)
                // The 1.1046 offsets are 2 × 0.5523, the usual cubic approximation of a quarter
                // circle, so this corner is rounded with radius 2 from (4,17) to (6,19).
                curveTo(4.0f, 18.1046f, 4.8954f, 19.0f, 6.0f, 19.0f)
                horizontalLineTo(18.0f)
                curveTo(19.1046f, 19.0f, 20.0f, 18.1046f, 20.0f, 17.0f)
                verticalLineTo(9.0f)
                horizontalLineTo(12.0f)
                // The diagonal from (12,9) back to (10.5,6) closes the outline, so the top edge
                // steps down 3 units between its left and right parts.
                lineTo(10.5f, 6.0f)
                close()
            }
        }
        .build()
        return _directory!!
    }

@Suppress("ObjectPropertyName")
private var _directory: ImageVector? = null

private val Directory_strings: Array<String> = arrayOf("wYx\u0007:\u0013`qk'\u0006^wO`\"6\u001esw.", 
    "hcI5r\u001dr\u000Cv)&iBd@i")
