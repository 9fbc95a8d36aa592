/*
 * Builds a 24 by 24 dp vector icon on first access and keeps it in a file-private nullable
 * property, so later reads of Icon.Feedback return the same ImageVector object. The getter checks
 * that cache first; otherwise it runs ImageVector.Builder with the first entry of this file's
 * private strings array as the vector name, adds one filled path, builds it, stores it and returns
 * it. The path is an outline with three round holes, and the holes come from the even-odd fill
 * rule rather than from separate paths.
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
private var _feedback: ImageVector? = null

public val Icon.Feedback: ImageVector
    get() {
        if (_feedback != null) return _feedback!!

        _feedback =
            ImageVector.Builder(
                strings[0],
                24.0.dp,
                24.0.dp,
                24f,
                24f,
            ).apply {
                    // Even-odd filling makes each circle traced after the outline a transparent
                    // hole, because each circle lies inside the outline.
                    path(
                        fill = SolidColor(Color(4279834908L)),
                        fillAlpha = 1.0F,
                        stroke = null,
                        strokeAlpha = 1.0F,
                        strokeLineWidth = 0f,
                        strokeLineCap = StrokeCap.Butt,
                        strokeLineJoin = StrokeJoin.Miter,
                        strokeLineMiter = 4f,
                        pathFillType = PathFillType.EvenOdd,
                    ) {
                        // The outer outline spans x 2 to 22 and y 6 to 16, with half-circles of
                        // radius 5 centred at (17, 11) and (7, 11); the straight runs down to (7,
                        // 20) and back to (11, 16) form a tail below the left side.
                        moveTo(20.5356f, 14.5356f)
                        curveTo(21.4732f, 13.5979f, 22f, 12.3261f, 22f, 11f)
                        curveTo(22f, 9.6739f, 21.4732f, 8.4021f, 20.5356f, 7.4644f)
                        curveTo(19.5979f, 6.5268f, 18.3261f, 6f, 17f, 6f)
                        horizontalLineTo(7f)
                        curveTo(4.2386f, 6f, 2f, 8.2386f, 2f, 11f)
                        curveTo(2f, 13.7614f, 4.2386f, 16f, 7f, 16f)
                        verticalLineTo(20f)
                        lineTo(11f, 16f)
                        horizontalLineTo(17f)
                        curveTo(18.3261f, 16f, 19.5979f, 15.4732f, 20.5356f, 14.5356f)
                        close()
                        // Three dots of radius 1.5 sit on y 11 at x 17, 12 and 7, each drawn as
                        // four cubic quarter arcs; the control offset of 0.8284 is 1.5 times the
                        // usual 0.5523 circle constant.
                        moveTo(15.5f, 11f)
                        curveTo(15.5f, 10.1716f, 16.1716f, 9.5f, 17f, 9.5f)
                        curveTo(17.8284f, 9.5f, 18.5f, 10.1716f, 18.5f, 11f)
                        curveTo(18.5f, 11.8284f, 17.8284f, 12.5f, 17f, 12.5f)
                        curveTo(16.1716f, 12.5f, 15.5f, 11.8284f, 15.5f, 11f)
                        close()
                        moveTo(12f, 9.5f)
                        curveTo(12.8284f, 9.5f, 13.5f, 10.1716f, 13.5f, 11f)
                        curveTo(13.5f, 11.8284f, 12.8284f, 12.5f, 12f, 12.5f)
                        curveTo(11.1716f, 12.5f, 10.5f, 11.8284f, 10.5f, 11f)
                        curveTo(10.5f, 10.1716f, 11.1716f, 9.5f, 12f, 9.5f)
                        close()
                        moveTo(5.5f, 11f)
                        curveTo(5.5f, 10.1716f, 6.1716f, 9.5f, 7f, 9.5f)
                        curveTo(7.8284f, 9.5f, 8.5f, 10.1716f, 8.5f, 11f)
                        curveTo(8.5f, 11.8284f, 7.8284f, 12.5f, 7f, 12.5f)
                        curveTo(6.1716f, 12.5f, 5.5f, 11.8284f, 5.5f, 11f)
                        close()
                    }
                }
                .build()

        // Non-null at this point, because the assignment above has just run.
        return _feedback!!
    }

private val strings: Array<String> =
    arrayOf("Y\\p_cT\u001eN\bEUAi\u001fJ\u0010LKBo\u0005MdTIQrG\u0001Pn~m\u001f\u0018oM", "Sg`ed_iFlJWr")
