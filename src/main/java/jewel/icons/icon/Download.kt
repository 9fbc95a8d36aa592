/*
 * Exposes a cached 24-by-24 ImageVector on Icon. The first read builds two filled subpaths and
 * stores the result in a private variable, and later reads return it unchanged. The drawable's
 * name comes from the second entry of a private string array.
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

public val Icon.Download: ImageVector
    get() {
        if (_download != null) {
            return _download!!
        }
        _download = Builder(name = Download_strings[1], defaultWidth = 24.0.dp, defaultHeight =
                24.0.dp, viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            path(fill = SolidColor(Color(0xFF19191C)), stroke = null, strokeLineWidth = 0.0f,
                    strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
                    pathFillType = EvenOdd) {
                // This is a downward triangle whose top edge runs along y=5 from x=3.9727 to
                // 19.9727. Its sides meet at the apex (11.9727,14), centred near x=12.
                moveTo(11.9727f, 14.0f)
                lineTo(3.9727f, 5.0f)
                horizontalLineTo(19.9727f)
                lineTo(11.9727f, 14.0f)
                close()
                // A bar 2 units tall, spanning y=17 to y=19 below the triangle.
                moveTo(19.9727f, 19.0f)
                horizontalLineTo(3.9997f)
                verticalLineTo(17.0f)
                horizontalLineTo(19.9997f)
                lineTo(19.9727f, 19.0f)
                close()
            }
        }
        .build()
        return _download!!
    }

@Suppress("ObjectPropertyName")
private var _download: ImageVector? = null

private val Download_strings: Array<String> = arrayOf("ny6\u0017\u001d\u0019n\u0014 \u0016\b&\u0019", 
    "\u000bP{4|\u0000\u0019%F*l\u001b+tL")
