/*
 * Draws a Skottie animation on a Compose Canvas, scaled uniformly from the top-left corner, and
 * advances it once per display frame. A LaunchedEffect keyed on the animation turns frame
 * timestamps into elapsed seconds and writes them into remembered state. Reading that state inside
 * the Canvas makes each change redraw the animation at the new seek time. Once the duration is
 * reached, the time is clamped to the end and the loop stops, unless looping is enabled.
 */
package compose.jewel

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.nativeCanvas
import org.jetbrains.skia.skottie.Animation

/** Renders a Lottie file to Compose skiko [Canvas] component */
@Composable
fun SkottieAnimation(
    animation: Animation,
    loop: Boolean = true,
    scale: Float = 1.0f,
    modifier: Modifier = Modifier
) {
    // Keyed on the animation, so passing a different animation restarts from time zero.
    var frameTimeInSeconds by remember(animation) { mutableStateOf(0f) }
    Canvas(modifier = modifier) {
        scale(scale, scale, Offset.Zero) {
            drawIntoCanvas { canvas ->
                animation.seekFrameTime(frameTimeInSeconds).render(canvas.nativeCanvas)
            }
        }
    }
    LaunchedEffect(animation) {
        // Long.MIN_VALUE means no start time yet, so the next frame's timestamp becomes time zero.
        var lastFrameNanos = Long.MIN_VALUE
        while (true) {
            val animationEnded = withFrameNanos { nanos ->
                if (lastFrameNanos == Long.MIN_VALUE) {
                    lastFrameNanos = nanos
                }
                // Example: a start at 1_000_000_000 ns and a frame at 1_500_000_000 ns give 0.5
                // seconds.
                frameTimeInSeconds = ((nanos - lastFrameNanos).toFloat() / 1000_000_000L).let { currentTimeSeconds ->
                    if (currentTimeSeconds >= animation.duration) {
                        // Clearing the start makes the following frame begin again at zero, which
                        // is how looping happens.
                        lastFrameNanos = Long.MIN_VALUE
                        animation.duration
                    } else {
                        currentTimeSeconds
                    }
                }
                // True only when the time was clamped to the end and looping is off, which ends
                // the effect.
                frameTimeInSeconds == animation.duration && !loop
            }
            if (animationEnded) {
                break
            }
        }
    }
}
