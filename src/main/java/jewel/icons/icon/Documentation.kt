/*
 * Builds and caches a 24-by-24 ImageVector extension on Icon. The first read constructs one filled
 * path and stores it in a private variable, and every later read returns that stored instance. The
 * drawable's name is taken from the second entry of a private string array.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.NonZero
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import jewel.icons.Icon

public val Icon.Documentation: ImageVector
    get() {
        if (_documentation != null) {
            return _documentation!!
        }
        _documentation = Builder(name = Documentation_strings[1], defaultWidth = 24.0.dp,
                defaultHeight = 24.0.dp, viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeLineWidth = 0.0f,
                    strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
                    pathFillType = NonZero) {
                moveTo(17.625f, 3.0001f)
                lineTo(10.0f, 2.9971f)
                verticalLineTo(7.9971f)
                lineTo(3.0f, 8.0001f)
                verticalLineTo(19.9571f)
                // The control offsets are about 0.552 of the 2.2984-wide, 2.043-tall span, which
                // gives an elliptical quarter arc for the bottom-left corner.
                curveTo(3.0f, 21.0855f, 4.029f, 22.0001f, 5.2984f, 22.0001f)
                horizontalLineTo(12.0079f)
                curveTo(13.2462f, 22.0001f, 14.0f, 21.1008f, 14.0f, 20.0001f)
                verticalLineTo(17.0001f)
                horizontalLineTo(18.7466f)
                curveTo(19.9911f, 17.0001f, 21.0f, 16.1034f, 21.0f, 14.9971f)
                verticalLineTo(6.0001f)
                // The diagonal from (21,6) to (17.625,3) cuts the top-right corner at an angle
                // instead of rounding it.
                lineTo(17.625f, 3.0001f)
                close()
                moveTo(12.0f, 20.0001f)
                lineTo(5.0f, 19.9571f)
                verticalLineTo(9.9971f)
                horizontalLineTo(10.0f)
                verticalLineTo(14.9971f)
                curveTo(10.0f, 16.1016f, 10.7574f, 17.0001f, 12.0f, 17.0001f)
                verticalLineTo(20.0001f)
                close()
                moveTo(15.375f, 5.0001f)
                verticalLineTo(8.0001f)
                horizontalLineTo(19.0f)
                verticalLineTo(15.0001f)
                horizontalLineTo(12.0f)
                verticalLineTo(5.0001f)
                horizontalLineTo(15.375f)
                close()
            }
        }
        .build()
        return _documentation!!
    }

@Suppress("ObjectPropertyName")
private var _documentation: ImageVector? = null

private val Documentation_strings: Array<String> = arrayOf("WK&Kg\n\u0017-\u001ew\u0006\u001c\u001e\b\u0001\r+\u0011m\u0011\\\u0001\u001e", 
    "y\u0001z/l\u001byc\u0006lL2r?\u0010x*")
