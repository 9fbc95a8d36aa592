/*
 * Renders an image carried in a data URL. One media type is drawn as a vector painter, and every
 * other type is decoded into a Skia bitmap. If no image is produced, an empty Spacer with the same
 * modifier is drawn instead. Decoded results are cached with remember, keyed on the URL string's
 * hash. The compared media type and the log prefixes come from a string table built once when the
 * file loads.
 */
package jewel

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.DefaultAlpha
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.loadSvgPainter
import com.jetbrains.toolbox.DataUrl
import java.io.ByteArrayInputStream
import org.tinylog.kotlin.Logger

@Composable
fun ImageFromDataUrl(
    dataUrl: String?,
    contentDescription: String,
    modifier: Modifier = Modifier,
    alpha: Float = DefaultAlpha,
) {
    // A null dataUrl leaves url null, so composition goes straight to the Spacer.
    val url = dataUrl?.let { DataUrl.fromString(it) }

    url?.let {
        val bytes = url.rawData()
        val contentType = url.mediaType
        // SVG content is only rendered as a vector painter; other media types are decoded as bitmaps
        val mayFallbackToBitmap = if (contentType == strings[1]) {

            val density = LocalDensity.current
            // The cache is also keyed on density because the painter is built for that density.
            // The bitmap cache below uses only the hash.
            val painter = remember(dataUrl.hashCode(), density) {
                try {
                    ByteArrayInputStream(bytes).use { inputStream -> loadSvgPainter(inputStream, density) }
                } catch (e: Throwable) {
                    Logger.warn(strings[4] + e.message)
                    null
                }
            }
            if (painter != null) {
                Image(painter = painter, contentDescription = contentDescription, modifier = modifier, alpha = alpha)
                // Returning early keeps the Spacer at the end from also being emitted.
                return
            }
            // If the painter failed, no bitmap decode is attempted, so this media type ends at the
            // Spacer.
            false
        } else {
            true
        }

        if (mayFallbackToBitmap) {

            // A decode failure of any kind is logged and cached as null, which leads to the
            // Spacer.
            val image = remember(dataUrl.hashCode()) {
                try {
                    org.jetbrains.skia.Image.makeFromEncoded(bytes).toComposeImageBitmap()
                } catch (e: Throwable) {
                    Logger.warn(strings[5] + e.message)
                    null
                }
            }

            image?.let {
                Image(bitmap = it, contentDescription = contentDescription, modifier = modifier, alpha = alpha)
                return
            }
        }
    }

    Spacer(modifier = modifier)
}

// String table of this file, stored in encoded form
private val strings: Array<String?> = decodeStrings()

private fun decodeStrings(): Array<String?> {
    // All eight slots start filled. Each decodeBlock call returns the next free index, so the
    // second block continues where the first stopped.
    val result = Array<String?>(8) { "" }
    var count = 0
    count = decodeBlock("", 10, 27, result, count)
    decodeBlock("", 105, 18, result, count)
    return result
}

// Each entry after the first one is prefixed by a char holding its length
private fun decodeBlock(data: String, key: Int, firstLength: Int, into: Array<String?>, start: Int): Int {
    var count = start
    var length = firstLength
    var index = 0
    while (true) {
        // The chunk end is clamped to data.length, so the final entry may be shorter than its
        // stated length.
        into[count++] = decodeChars(key, toChars(data.substring(index, minOf(index + length, data.length))))
        index += length
        if (index >= data.length) {
            return count
        }
        // The char after each entry holds the next entry's length as its code, and index then
        // skips past it.
        length = data[index].code
        index++
    }
}

private fun toChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size == 1) {
        // Single-char entries get an extra xor with 0x2d before the shared decoding.
        chars[0] = (chars[0].code xor 0x2d).toChar()
    }
    return chars
}

private fun decodeChars(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        // The mask repeats every seven positions, positions 5 and 6 share a value, and each mask
        // is xored with the block key.
        val mask = when (index % 7) {
            0 -> 57
            1 -> 48
            2 -> 41
            3 -> 121
            4 -> 122
            5 -> 45
            else -> 45
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
