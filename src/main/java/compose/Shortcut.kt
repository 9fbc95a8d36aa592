/*
 * Immutable value that pairs a Hotkey with the action to run and the isOnPreviewEvent flag, and
 * prints as the hotkey alone. A private companion holds an XOR string table built in the same
 * chunked way as in ApplicationWindow.
 */
package compose

import compose.navigation.Hotkey

class Shortcut(
  val hotkey: Hotkey,
  val isOnPreviewEvent: Boolean,
  val action: () -> Unit,
) {
  override fun toString() = hotkey.toString()

  private companion object {
    private fun toKeyChars(k: String) = k.toCharArray().apply {
      if (size == 1) {
        this[0] = (this[0].code xor "\u000E"[0].code).toChar()
      }
    }

    // Each char is XORed with publicKey mixed with a key picked by index mod 7; running it twice
    // gives back the input, since XOR undoes itself.
    private fun decodeString(publicKey: Int, keys: CharArray): String {
      repeat(keys.size) {
        val localPrivateKey = when (it % 7) {
          0 -> "N"[0].code
          1 -> "|"[0].code
          2 -> "#"[0].code
          3 -> "\t"[0].code
          4 -> "\u0012"[0].code
          5 -> "b"[0].code
          else -> "\u000E"[0].code
        }
        keys[it] = (keys[it].code xor (publicKey xor localPrivateKey)).toChar()
      }
      return String(keys).intern()
    }

    // each chunk's length is stored in the char that follows the previous chunk
    private val strings: Array<String?> = run {
      val data = ""
      val decoded = Array<String?>(2) { "" }
      var count = 0
      // The first chunk length is 6, the code of the char used here.
      var chunk = '\u0006'.code
      var start = -1
      while (true) {
        start++
        decoded[count++] = decodeString('>'.code, toKeyChars(data.substring(start, minOf(start + chunk, data.length))))
        start += chunk
        if (start >= data.length) break
        chunk = data[start].code
      }
      decoded
    }
  }
}
