/*
 * Handles a selection in a project's menu by its key. One key from the companion string table
 * marks the project hidden, and a key matching one of the entry's open items makes that item the
 * project's default. Both paths write through settingsManager.settings.update, keyed by the
 * project's full path.
 */
package compose.components

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import kotlinx.coroutines.flow.update

class ProjectMenuItemClick(
    private val settingsManager: SettingsManager,
    private val entry: ApplicationManagerModelProjectEntry,
) : (String) -> Unit {
  override fun invoke(key: String) {
    val flags = controlFlags()
    // For the hide key, a null result from controlFlags() ends the handler here; otherwise control
    // continues to the open-item lookup.
    if (key == decodedStrings[1]) {
      settingsManager.settings.update { it.markProjectHidden(entry.project.fullPath, true) }
      if (flags == null) {
        return
      }
    }

    // A key matching no open item does nothing.
    entry.openItems
        .firstOrNull { it.key == key }
        ?.let { item ->
          if (item.key != entry.defaultOpenItemKey) {
            settingsManager.settings.update {
              it.setProjectDefaultOpenItem(
                  entry.project.fullPath,
                  ApplicationIdAndChannel(item.applicationType, item.channelId),
              )
            }
          }
        }
  }

  companion object {
    // Length-prefixed segments, each XOR-decoded
    @Suppress("UNCHECKED_CAST")
    private val decodedStrings: Array<String> = run {
      val decoded = Array<String?>(2) { "" }
      var count = 0
      val stringData = ""
      val length = stringData.length
      var segmentLength = 0x04
      var position = -1
      while (true) {
        // Position starts at -1, so the first segment uses the preset length of 4; each later one
        // is preceded by a char whose code is its length.
        position++
        decoded[count++] = stringData.substring(position, minOf(position + segmentLength, stringData.length)).toDecodeChars().decodeString(112)
        position += segmentLength
        if (position >= length) {
          break
        }
        segmentLength = stringData[position].code
      }
      decoded as Array<String>
    }

    private fun String.toDecodeChars(): CharArray {
      val chars = this.toCharArray()
      if (this.length == 1) {
        // Single-char segments are XORed with 0x1C before the shared decode.
        chars[0] = (chars[0].code xor 0x1C).toChar()
      }
      return chars
    }

    private fun CharArray.decodeString(seed: Int): String {
      for (i in indices) {
        val mask = when (i % 7) {
          0 -> 77
          1 -> 65
          2 -> 89
          3 -> 3
          4 -> 35
          5 -> 30
          else -> 28
        }
        // With seed 112 at i = 0, the mask is 77, so the key is 112 xor 77 = 61.
        this[i] = (this[i].code xor (seed xor mask)).toChar()
      }
      return String(this).intern()
    }
  }
}
