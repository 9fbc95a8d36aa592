/*
 * Builds a 24 by 24 dp globe icon once and caches it in a file-private nullable property; after
 * that, reads of Icon.Global return the cached ImageVector. On a cache miss, the getter names the
 * vector with the first entry of this file's private strings array. It then draws a single
 * even-odd path: a filled disc with a landmass-shaped region cut out of it.
 */
package jewel.icons.icon

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import jewel.icons.Icon

@Suppress("ObjectPropertyName", "MaxLineLength")
private var _global: ImageVector? = null

public val Icon.Global: ImageVector
    get() {
        if (_global != null) return _global!!
        _global =
            ImageVector.Builder(
                strings[0], 24.0.dp, 24.0.dp, 24f, 24f
            )
                .apply {
                    // The even-odd rule turns the second subpath, which lies inside the disc, into
                    // a transparent cut-out.
                    path(
                        fill = SolidColor(Color(4279834908L)),
                        fillAlpha = 1.0F,
                        stroke = null,
                        strokeAlpha = 1.0F,
                        strokeLineWidth = 0.0F,
                        strokeLineCap = StrokeCap.Butt,
                        strokeLineJoin = StrokeJoin.Miter,
                        strokeLineMiter = 4.0F,
                        pathFillType = PathFillType.EvenOdd,
                    ) {
                        // The disc has radius 9 and is centred at (12, 12); its control offset of
                        // 4.9706 is 9 times 0.5523.
                        moveTo(3f, 12f)
                        curveTo(3f, 7.0294f, 7.0294f, 3f, 12f, 3f)
                        curveTo(16.9683f, 3.0054f, 20.9946f, 7.0317f, 21f, 12f)
                        curveTo(21f, 16.9706f, 16.9706f, 21f, 12f, 21f)
                        curveTo(7.0294f, 21f, 3f, 16.9706f, 3f, 12f)
                        close()
                        // The cut-out's outer edges, for example (13, 5.08), (5.685, 15) and
                        // (13.78, 18.76), all lie about 7 units from the centre. This leaves a
                        // filled ring roughly 2 units wide around it.
                        moveTo(11.0001f, 15.764f)
                        lineTo(13.7793f, 18.762f)
                        curveTo(15.4443f, 18.3224f, 16.8895f, 17.2859f, 17.8398f, 15.8498f)
                        curveTo(17.1941f, 15.2664f, 16.58f, 14.6489f, 16f, 14f)
                        curveTo(15.5304f, 13.3675f, 14.7878f, 12.9962f, 14f, 13f)
                        horizontalLineTo(10f)
                        curveTo(8.8954f, 13f, 8f, 12.1046f, 8f, 11f)
                        curveTo(8f, 9.8954f, 8.8954f, 9f, 10f, 9f)
                        horizontalLineTo(11f)
                        curveTo(12.1046f, 9f, 13f, 8.1046f, 13f, 7f)
                        verticalLineTo(5.0798f)
                        curveTo(10.4431f, 4.6887f, 7.8801f, 5.7477f, 6.345f, 7.8296f)
                        curveTo(4.8099f, 9.9115f, 4.5558f, 12.6729f, 5.6852f, 15f)
                        horizontalLineTo(9f)
                        curveTo(9.7382f, 14.9989f, 10.4506f, 15.2711f, 11.0001f, 15.764f)
                        close()
                    }
                }
                .build()
        // Non-null, because either the early return fired or the assignment above has just
        // completed.
        return _global!!
    }

private val strings: Array<String> = arrayOf(
    "+-4:51u\u0011*\u0015&\u001eQ,M08M\u000e8\u001d{,%*\u001a9),Iba=.13\u000b)Tq\u001aK", "]dxe\u001a\u0019\\WVljr\u0010987"
)
