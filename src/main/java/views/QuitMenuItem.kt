/*
 * A Compose menu entry that shows a translated label and triggers QuitApp. The label's key comes
 * from a string table that the companion object builds once by splitting stored text into chunks
 * and XOR-transforming each chunk.
 */
package views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import compose.navigation.QuitApp
import org.xnap.commons.i18n.I18n

class QuitMenuItem(
    private val i18n: I18n,
) {
  /**
   * The RowScope receiver means this can only be called inside a row; table entry 1 is passed to
   * I18n as the key.
   */
  @Composable
  operator fun RowScope.invoke() =
      MenuItemWithHotkey(
          i18n.tr(decodedStrings[1]),
          QuitApp,
      )

  private companion object {
    // String table decoded once from length-prefixed chunks.
    val decodedStrings = Array(3) { "" }.apply {
      var index = 0
      val data = ""
      val length = data.length
      // The first chunk's length is fixed here; each later length is read from the character just
      // before that chunk.
      var chunkLength = '\u000f'.code
      var offset = -1
      while (true) {
        offset++
        this[index++] = deobfuscate(84, toKeyedChars(data.substring(offset, minOf(offset + chunkLength, data.length))))
        offset += chunkLength
        if (offset >= length) {
          break
        }
        chunkLength = data[offset].code
      }
    }

    fun toKeyedChars(data: String): CharArray {
      val chars = data.toCharArray()
      if (chars.size == 1) {
        // A one-character chunk gets this extra XOR before the positional mask is applied.
        chars[0] = (chars[0].code xor 0x1b).toChar()
      }
      return chars
    }

    inline fun deobfuscate(key: Int, chars: CharArray): String {
      for (index in chars.indices) {
        // The mask repeats every seven characters, so index 7 uses the same mask as index 0.
        val mask = when (index % 7) {
          0 -> 118
          1 -> 83
          2 -> 66
          3 -> 108
          4 -> 31
          5 -> 32
          else -> 27
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
    }
  }
}
