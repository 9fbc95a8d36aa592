/*
 * Plays an animated image from a Skia codec. update maps a nanosecond clock to a frame index,
 * wrapping over the summed frame durations so playback loops. draw decodes that frame into one
 * reused bitmap and paints it at the origin.
 */
package compose.jewel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.jetbrains.skia.Bitmap
import org.jetbrains.skia.Canvas
import org.jetbrains.skia.Codec
import org.jetbrains.skia.Image

internal class GifAnimation(private val codec: Codec) {
    private val bitmap: Bitmap =
        Bitmap().apply {
            allocPixels(codec.imageInfo)
        }

    /**
     * Converts each frame duration from milliseconds to nanoseconds, so 100 ms becomes 100,000,000
     * ns.
     */
    private val durations: List<Long> =
        codec.framesInfo.map { frame ->
            frame.duration * 1000L * 1000L
        }

    private val totalDuration: Long = durations.sum()

    private var startTime = -1L
    private var lastFrame = 0
    private var lastDuration = 0L

    /**
     * Held as Compose state, so readers are notified when update changes it.
     */
    internal var frame: Int by mutableStateOf(0)

    fun update(nanoTime: Long) {
        if (startTime == -1L) startTime = nanoTime
        // coerceAtLeast(1) avoids a modulo by zero when there are no frames or all durations are
        // zero.
        frame = frameOf((nanoTime - startTime) % totalDuration.coerceAtLeast(1))
    }

    /**
     * Resumes from the cached index and its start offset, adding durations until the running total
     * reaches time. Running past the last frame resets the cache and yields frame 0.
     */
    private fun frameOf(time: Long): Int {
        var elapsed = lastDuration
        var i = lastFrame
        while (i < durations.size) {
            if (elapsed < time) {
                elapsed = elapsed + durations[i]
                i++
                continue
            } else {
                lastFrame = i
                lastDuration = elapsed
                return i
            }
        }
        lastFrame = 0
        lastDuration = 0L
        return 0
    }

    fun draw(canvas: Canvas) {
        codec.readPixels(bitmap, frame)
        canvas.drawImage(Image.makeFromBitmap(bitmap), 0f, 0f)
    }
}
