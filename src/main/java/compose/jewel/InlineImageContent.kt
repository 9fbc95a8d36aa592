/*
 * Renders an inline image. If the URL ends with the first entry of a string table built at load
 * time, the stored bytes are decoded as an animated image and drawn by GifAnimation at the
 * declared size. Otherwise, the decoded Skia image is shown as a static bitmap.
 */
package compose.jewel

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

import org.jetbrains.skia.Codec
import org.jetbrains.skia.Data
import org.jetbrains.skia.Image

/** Packed string table, decoded when the file is loaded. */
private val packedStrings: Array<String> = run {
  val table = Array(2) { "" }
  var index = 0
  val packed = ""
  val length = packed.length
  var chunkLength = 4
  var offset = -1
  // Each pass reads one chunk of the packed string. The first chunk is 4 chars long. After that,
  // the char at the current offset gives the next chunk's length, and the increment skips over
  // that char.
  while (true) {
    offset++
    table[index++] = unpackString(117, unpackChars(packed.substring(offset, minOf(offset + chunkLength, packed.length))))
    offset += chunkLength
    if (offset >= length) break
    chunkLength = packed[offset].code
  }
  table
}

private fun unpackChars(s: String): CharArray {
  val chars = s.toCharArray()
  if (chars.size == 1) {
    // A one-char chunk gets an extra XOR before the shared per-position unmasking.
    chars[0] = (chars[0].code xor 0x3b).toChar()
  }
  return chars
}

private fun unpackString(key: Int, chars: CharArray): String {
  for (i in chars.indices) {
    // The mask repeats with position modulo 7 and is XORed with the key before it is applied to
    // each char.
    val mask = when (i % 7) {
      0 -> 46
      1 -> 40
      2 -> 10
      3 -> 19
      4 -> 64
      5 -> 25
      else -> 59
    }
    chars[i] = (chars[i].code xor (key xor mask)).toChar()
  }
  return String(chars).intern()
}

private class InlineImageContent(
  private val url: String,
  private val density: Density,
  private val image: Image,
  private val actualWidth: Dp,
  private val actualHeight: Dp,
  private val data: ByteArray,
) {
  @Composable
  operator fun invoke(alt: String) {
    if (url.endsWith(packedStrings[0])) {
      // Each scale factor maps the image's pixel size onto the target size in pixels at the
      // current density. For example, 100 dp at density 2 over a 100-px-wide image gives a factor
      // of 2.
      val scaleX = with(density) { actualWidth.toPx() } / image.width
      val scaleY = with(density) { actualHeight.toPx() } / image.height
      val gif = Codec.makeFromData(Data.makeFromBytes(data))
      val modifier1 = Modifier
      val modifier2 = modifier1.size(width = actualWidth, height = actualHeight)
      GifAnimation(gif, scaleX, scaleY, modifier2)
    } else {
      Image(image.toComposeImageBitmap(), contentDescription = alt)
    }
  }
}
