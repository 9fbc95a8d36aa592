/*
 * Lazily builds a 24 by 24 dp gift icon and caches it in a file-private nullable property, so
 * every read of Icon.Gift after the first returns the stored ImageVector. On a cache miss, the
 * getter passes the second entry of this file's private strings array to ImageVector.Builder as
 * the name. It then adds four filled paths with identical styling: two ribbon loops that meet at
 * (12, 7.8), and two box halves with a vertical gap between them. The paths never overlap, so the
 * non-zero fill rule paints each one solid.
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
private var _gift: ImageVector? = null

public val Icon.Gift: ImageVector
    get() {
        // Returns the cached vector without rebuilding any paths.
        if (_gift != null) return _gift!!

        _gift =
            ImageVector.Builder(
                strings[1],
                24.0.dp,
                24.0.dp,
                24f,
                24f,
            ).apply {
                    // Each shape gets its own path call, but fill, alpha and stroke settings are
                    // repeated unchanged, so all four render in the same solid color with no
                    // stroke.
                    path(
                        fill = SolidColor(Color(4279834908L)),
                        fillAlpha = 1f,
                        stroke = null,
                        strokeAlpha = 1f,
                        strokeLineWidth = 0f,
                        strokeLineCap = StrokeCap.Butt,
                        strokeLineJoin = StrokeJoin.Miter,
                        strokeLineMiter = 4f,
                        pathFillType = PathFillType.NonZero,
                    ) {
                        // Left ribbon
                        moveTo(12f, 7.8f)
                        // The loop runs from the knot at (12, 7.8) up to (9.75, 4.09), then curves
                        // round through (6, 4.98) and comes back to the knot, forming a closed
                        // teardrop above the box.
                        lineTo(9.7476f, 4.0935f)
                        curveTo(9.4125f, 3.4234f, 8.7275f, 3f, 7.9782f, 3f)
                        curveTo(6.8857f, 3f, 6f, 3.8857f, 6f, 4.9782f)
                        curveTo(6f, 5.9212f, 6.6656f, 6.7331f, 7.5903f, 6.918f)
                        lineTo(12f, 7.8f)
                        close()
                    }
                    path(
                        fill = SolidColor(Color(4279834908L)),
                        fillAlpha = 1f,
                        stroke = null,
                        strokeAlpha = 1f,
                        strokeLineWidth = 0f,
                        strokeLineCap = StrokeCap.Butt,
                        strokeLineJoin = StrokeJoin.Miter,
                        strokeLineMiter = 4f,
                        pathFillType = PathFillType.NonZero,
                    ) {
                        // Right ribbon
                        moveTo(12f, 7.8f)
                        // This path mirrors the left ribbon about x = 12: each x coordinate pairs
                        // with one on the other side that sums to 24, for example 16.4097 and
                        // 7.5903.
                        lineTo(16.4097f, 6.918f)
                        curveTo(17.3344f, 6.7331f, 18f, 5.9212f, 18f, 4.9782f)
                        curveTo(18f, 3.8857f, 17.1143f, 3f, 16.0218f, 3f)
                        curveTo(15.2725f, 3f, 14.5875f, 3.4234f, 14.2524f, 4.0935f)
                        lineTo(12f, 7.8f)
                        close()
                    }
                    path(
                        fill = SolidColor(Color(4279834908L)),
                        fillAlpha = 1f,
                        stroke = null,
                        strokeAlpha = 1f,
                        strokeLineWidth = 0f,
                        strokeLineCap = StrokeCap.Butt,
                        strokeLineJoin = StrokeJoin.Miter,
                        strokeLineMiter = 4f,
                        pathFillType = PathFillType.NonZero,
                    ) {
                        // Box, left
                        moveTo(4f, 9f)
                        // The left half covers x 4 to 11 and y 9 to 20, and its bottom-left corner
                        // is rounded with radius 3. The control point at 5.3432 is 7 minus 3 times
                        // 0.5523.
                        horizontalLineTo(11f)
                        verticalLineTo(20f)
                        horizontalLineTo(7f)
                        curveTo(5.3432f, 20f, 4f, 18.6569f, 4f, 17f)
                        verticalLineTo(9f)
                        close()
                    }
                    path(
                        fill = SolidColor(Color(4279834908L)),
                        fillAlpha = 1f,
                        stroke = null,
                        strokeAlpha = 1f,
                        strokeLineWidth = 0f,
                        strokeLineCap = StrokeCap.Butt,
                        strokeLineJoin = StrokeJoin.Miter,
                        strokeLineMiter = 4f,
                        pathFillType = PathFillType.NonZero,
                    ) {
                        // Box, right
                        moveTo(13f, 20f)
                        // The right half covers x 13 to 20, which leaves a 2-unit unfilled strip
                        // from x 11 to 13 down the middle. Its top at y 9 also sits 1.2 units
                        // below the ribbon knot at y 7.8.
                        verticalLineTo(9f)
                        horizontalLineTo(20f)
                        verticalLineTo(17f)
                        curveTo(20f, 18.6569f, 18.6569f, 20f, 17f, 20f)
                        horizontalLineTo(13f)
                        close()
                    }
                }
                .build()

        // Guaranteed non-null, because the branch above assigns the property before reaching this
        // return.
        return _gift!!
    }

private val strings: Array<String> =
    arrayOf("GB9cSRWt\u007fAhJDsJ\u0004@HYdXnUqnbqlFS\u0002RUc^JntvmF", "\u001fAj\u001d23%}yIR")
