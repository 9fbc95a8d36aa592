/*
 * Renders one open-item choice in a row: the item's icon, its title at a fixed width, and a
 * trailing 2-unit slot that holds a checkmark when the item is the entry's default open item. The
 * checkmark's content description and the icon's second argument come from a companion string
 * table, decoded once on first use from length-prefixed, XOR-masked segments. readOnly changes
 * nothing but the icon's alpha.
 */
package compose.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.OpenItem
import jewel.ImageFromDataUrl
import jewel.icons.icon.Checkmark
import jewel.unit

class OpenItemRow(
    private val readOnly: Boolean,
    private val item: OpenItem,
    private val entry: ApplicationManagerModelProjectEntry,
) : @Composable (RowScope) -> Unit {
  @Composable
  override fun invoke(scope: RowScope) {
    val flags = controlFlags()
    // A read-only row dims the icon to ContentAlpha.medium; otherwise it is drawn at full opacity.
    ImageFromDataUrl(item.iconUrl, decodedStrings[2], Modifier.size(3.unit), if (readOnly) ContentAlpha.medium else 1f)
    Spacer(Modifier.width(1.unit))
    // requiredWidth pins the title at 192 dp whatever the row allows, so the trailing slot sits at
    // the same offset in every row.
    Text(text = item.title, modifier = Modifier.requiredWidth(192.dp))
    Spacer(Modifier.width(1.unit))
    val iconModifier = Modifier.size(2.unit)
    // The checkmark and the trailing Spacer share iconModifier; after the checkmark, a null result
    // from controlFlags() returns early, and otherwise the Spacer is added as well.
    if (item.key == entry.defaultOpenItemKey) {
      Icon(
          imageVector = jewel.icons.Icon.Checkmark,
          contentDescription = decodedStrings[1],
          modifier = iconModifier
      )
      if (flags == null) {
        return
      }
    }
    // For non-default items this empty 2-unit spacer fills the checkmark's place, so the row width
    // does not change.
    Spacer(iconModifier)
  }

  companion object {
    // Length-prefixed segments, each XOR-decoded
    @Suppress("UNCHECKED_CAST")
    private val decodedStrings: Array<String> = run {
      val decoded = Array<String?>(3) { "" }
      var count = 0
      val stringData = ""
      val length = stringData.length
      var segmentLength = 0x0f
      var position = -1
      while (true) {
        // Position starts at -1, so the first segment uses the preset length of 0x0f; later passes
        // skip the one-char length prefix.
        position++
        decoded[count++] = stringData.substring(position, minOf(position + segmentLength, stringData.length)).toDecodeChars().decodeString(98)
        position += segmentLength
        if (position >= length) {
          break
        }
        // The char after each segment gives the next segment's length as its code.
        segmentLength = stringData[position].code
      }
      decoded as Array<String>
    }

    private fun String.toDecodeChars(): CharArray {
      val chars = this.toCharArray()
      if (this.length == 1) {
        // Single-char segments are XORed with 0x02 first.
        chars[0] = (chars[0].code xor 0x02).toChar()
      }
      return chars
    }

    private fun CharArray.decodeString(seed: Int): String {
      for (i in indices) {
        val mask = when (i % 7) {
          0 -> 31
          1 -> 32
          2 -> 118
          3 -> 30
          4 -> 50
          5 -> 12
          else -> 2
        }
        // With seed 98 at i = 2, the mask is 118, so the key is 98 xor 118 = 20.
        this[i] = (this[i].code xor (seed xor mask)).toChar()
      }
      return String(this).intern()
    }
  }
}
