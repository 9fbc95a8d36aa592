/*
 * Supplies a composable row-scope lambda that renders one menu entry by passing a translated label
 * and ProjectHide to MenuItemWithHotkey. The label is built by tra from the I18n instance and
 * entries of a companion string table, which is filled once, on first access, by splitting
 * length-prefixed segments and XOR-decoding each.
 */
package compose.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.i18n.tra
import compose.navigation.ProjectHide
import org.xnap.commons.i18n.I18n
import views.MenuItemWithHotkey

class HideDropdownItem(private val i18n: I18n) : @Composable (RowScope) -> Unit {
  @Composable
  override fun invoke(scope: RowScope) {
    controlFlags()
    // Index 0 is the text for tra, and the pair of indices 3 and 1 is its argument.
    scope.MenuItemWithHotkey(tra(i18n, decodedStrings[0], decodedStrings[3] to decodedStrings[1]), ProjectHide)
  }

  companion object {
    // Two blocks of length-prefixed segments, each block XOR-decoded with its own seed
    @Suppress("UNCHECKED_CAST")
    private val decodedStrings: Array<String> = run {
      val decoded = Array<String?>(4) { "" }
      var count = 0
      var stringData = ""
      var length = stringData.length
      var segmentLength = 0x1d
      var position = -1
      var seed = 68
      var secondBlock = false
      while (true) {
        // Position starts at -1, so the first segment has no prefix and uses the preset length;
        // later passes step over the prefix char.
        position++
        decoded[count++] = stringData.substring(position, minOf(position + segmentLength, stringData.length)).toDecodeChars().decodeString(seed)
        position += segmentLength
        if (position < length) {
          // The char after a segment holds the next segment's length as its char code.
          segmentLength = stringData[position].code
        } else if (secondBlock) {
          break
        } else {
          // When the first block runs out, the state resets for the second block with its own
          // length and seed, and the next exhaustion ends the loop.
          stringData = ""
          length = stringData.length
          segmentLength = 0x0f
          position = -1
          seed = 102
          secondBlock = true
        }
      }
      decoded as Array<String>
    }

    private fun String.toDecodeChars(): CharArray {
      val chars = this.toCharArray()
      if (this.length == 1) {
        // Single-char segments get an extra XOR with 0x69 before the shared decode.
        chars[0] = (chars[0].code xor 0x69).toChar()
      }
      return chars
    }

    private fun CharArray.decodeString(seed: Int): String {
      for (i in indices) {
        val mask = when (i % 7) {
          0 -> 79
          1 -> 44
          2 -> 62
          3 -> 53
          4 -> 105
          5 -> 89
          else -> 105
        }
        // The key is seed xor a mask picked by i % 7; e.g. with seed 68 at i = 8, the mask is 44,
        // giving 68 xor 44 = 104.
        this[i] = (this[i].code xor (seed xor mask)).toChar()
      }
      return String(this).intern()
    }
  }
}
