/*
 * Draws an inline loading spinner in Compose: a ring stroked with a sweep-gradient brush that
 * spins while its stroke pulses. When no brush is passed, one of two gradients is chosen by the
 * theme's isLight flag. Two remembered Animatables each run in a LaunchedEffect keyed to that same
 * instance, so each loop starts once and lasts while the composable stays composed; the Canvas
 * reads both values to rotate and stroke the ring.
 */
package jewel

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The first and last stops share a color, so the sweep joins without a seam where 1.0 meets 0.0.
 */
public val lightThemeGradient: Brush =
    Brush.sweepGradient(
        0.0f to Color(4294901995L),
        0.2f to Color(4290591743L),
        0.4f to Color(4278226687L),
        0.6f to Color(4284004864L),
        0.8f to Color(4294215424L),
        1.0f to Color(4294901995L),
    )

public val darkThemeGradient: Brush =
    Brush.sweepGradient(
        0.0f to Color(4294913775L),
        0.2f to Color(4291918079L),
        0.4f to Color(4280852479L),
        0.6f to Color(4287157316L),
        0.8f to Color(4294959104L),
        1.0f to Color(4294913775L),
    )

/**
 * A Compose loading animation: a circle stroked with a sweep gradient that rotates continuously
 * while its stroke width pulses.
 *
 * @param size The circle diameter.
 * @param brush The brush that draws the circle's stroke. Defaults to the light or dark theme gradient.
 * @param modifier The Modifier to be applied to the layout.
 */
@Suppress("ktlint:standard:function-naming")
@Composable
public fun LoaderInline(
    size: Dp,
    brush: Brush =
        if (MaterialTheme.colors.isLight) {
            lightThemeGradient
        } else {
            darkThemeGradient
        },
    modifier: Modifier = Modifier,
) {
    // Stroke width in dp, pulsing between 1 and 17/12 (about 1.42) over 850 ms each way; Reverse
    // makes it shrink back instead of jumping.
    val strokeWidth = remember { Animatable(1f) }
    LaunchedEffect(strokeWidth) {
        strokeWidth.animateTo(
            17f / 12f,
            animationSpec =
                infiniteRepeatable(
                    animation =
                        tween(850, easing = CubicBezierEasing(0.68f, 0f, 0.74f, 0.74f)),
                    repeatMode = RepeatMode.Reverse,
                ),
        )
    }
    val angle = remember { Animatable(0f) }
    // A linear 0 to 360 turn every 1000 ms with the default Restart mode; 360 and 0 degrees look
    // alike, so the restart does not show.
    LaunchedEffect(angle) {
        angle.animateTo(
            targetValue = 360f,
            animationSpec =
                infiniteRepeatable<Float>(
                    animation = tween(durationMillis = 1_000, easing = LinearEasing),
                ),
        )
    }
    // The caller's modifier is chained after the fixed size and the rotation.
    Canvas(modifier = Modifier.size(size).rotate(angle.value).then(modifier)) {
        // Draw the spinner
        val halfSize = (size / 2).toPx()
        val stroke = strokeWidth.value.dp.toPx()
        val centerOffset = Offset(halfSize, halfSize)
        // Subtracting the whole stroke keeps the centered stroke inside the bounds: at 24 dp and
        // density 1, halfSize is 12 px, radius 11 px, outer edge 11.5 px.
        val radius = halfSize - stroke
        drawCircle(
            brush = brush,
            radius = radius,
            center = centerOffset,
            style = Stroke(stroke),
        )
    }
}
