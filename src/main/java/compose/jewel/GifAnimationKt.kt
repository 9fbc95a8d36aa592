/*
 * A coroutine passes each frame's nanosecond time to the animation's update, and the canvas draws
 * the animation scaled by scaleX and scaleY.
 */
package compose.jewel

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.nativeCanvas
import org.jetbrains.skia.Codec

@Composable
internal fun GifAnimation(codec: Codec, scaleX: Float, scaleY: Float, modifier: Modifier = Modifier) {
    // Kept per codec, so the animation survives recomposition.
    val animation = remember(codec) { GifAnimation(codec) }

    LaunchedEffect(animation) {
        // Loops until the effect leaves composition or its key changes.
        while (true) {
            withFrameNanos {
                animation.update(it)
            }
        }
    }

    Canvas(modifier = modifier) {
        val originalSize = drawContext.size
        // Save and restore confine the scale to this draw.
        drawContext.canvas.save()
        drawContext.transform.scale(scaleX, scaleY, Offset.Zero)
        animation.draw(drawContext.canvas.nativeCanvas)
        drawContext.canvas.restore()
        drawContext.size = originalSize
    }
}
