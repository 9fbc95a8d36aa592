/*
 * Renders a project's title through ItemTitle. isClonedFromSpace checks whether the project was
 * cloned from one of the given Space instance domains, and its result is passed as displayIcon
 * together with titleSpaceIconContent. VcsSpaceDomain supplies each project's repository domain
 * for that check. The icon description is a translation of an entry in the companion string table,
 * which is decoded once on first use from length-prefixed, XOR-masked segments.
 */
package compose.components

import androidx.compose.runtime.Composable
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import compose.components.layout.ItemTitle
import org.xnap.commons.i18n.I18n

class SpaceProjectTitle(
    private val project: ApplicationManagerModelProjectEntry,
    private val spaceInstanceDomains: List<String>,
    private val i18n: I18n,
) : @Composable (String) -> Unit {
  @Composable
  override fun invoke(foundProps: String) {
    controlFlags()
    ItemTitle(
        title = project.project.name,
        displayIcon = isClonedFromSpace(
            listOf(project),
            spaceInstanceDomains,
            VcsSpaceDomain,
        ),
        iconDescription = i18n.tr(decodedStrings[0]),
        iconContent = titleSpaceIconContent,
    )
  }

  companion object {
    // Length-prefixed segments, each XOR-decoded
    @Suppress("UNCHECKED_CAST")
    private val decodedStrings: Array<String> = run {
      val decoded = Array<String?>(2) { "" }
      var count = 0
      val stringData = ""
      val length = stringData.length
      var segmentLength = 0x12
      var position = -1
      while (true) {
        // Position starts at -1, so the first segment uses the preset length of 0x12; later passes
        // skip the one-char length prefix.
        position++
        decoded[count++] = stringData.substring(position, minOf(position + segmentLength, stringData.length)).toDecodeChars().decodeString(106)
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
        // Single-char segments are XORed with 0x41 first.
        chars[0] = (chars[0].code xor 0x41).toChar()
      }
      return chars
    }

    private fun CharArray.decodeString(seed: Int): String {
      for (i in indices) {
        val mask = when (i % 7) {
          0 -> 26
          1 -> 98
          2 -> 36
          3 -> 61
          4 -> 108
          5 -> 39
          else -> 65
        }
        // With seed 106 at i = 1, the mask is 98, so the key is 106 xor 98 = 8.
        this[i] = (this[i].code xor (seed xor mask)).toChar()
      }
      return String(this).intern()
    }
  }
}
