/*
 * Draws a radio group with every proxy type except DISABLED and marks the type given at
 * construction as selected. A selection goes to a ProxyTypeListener, which writes the chosen type
 * into the settings manager. A type with no entry in the descriptions map is shown with a
 * translated fallback label, which the companion rebuilds once from packed character data.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.ProxyType

import jewel.RadioButtonGroup
import jewel.RadioItem

import org.xnap.commons.i18n.I18n

internal class ProxyTypeRadioContent(
  private val proxyType: ProxyType,
  private val proxyTypeDescriptions: Map<ProxyType, String>,
  private val i18n: I18n,
  private val settingsManager: SettingsManager,
) {
  @Composable
  operator fun invoke(scope: RowScope) {
    // selected comes from the constructor, so the highlight only moves when the caller rebuilds
    // this object with a new type.
    RadioButtonGroup(
      items = ProxyType.values().filter { it != ProxyType.DISABLED }
        .map { proxyType ->
          val description = proxyTypeDescriptions.getOrDefault(proxyType, i18n.tr(fallbackLabel))

          RadioItem(
            label = description,
            value = proxyType,
          )
        },
      selected = proxyType,
      onSelect = ProxyTypeListener(settingsManager)
    )
  }

  private companion object {
    private const val ENCODED_STRINGS = ""

    // The first packed entry is 8 characters long
    val fallbackLabel: String = decode(39, toChars(ENCODED_STRINGS.take(8)))

    /**
     * Only a one-character input gets an extra XOR with 0x63; longer arrays come back unchanged.
     */
    private fun toChars(text: String): CharArray {
      val chars = text.toCharArray()
      if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x63).toChar()
      }
      return chars
    }

    /**
     * Each character is XORed with key xor mask, where the mask repeats every 7 indices; for key
     * 39 at index 0 that is 39 xor 66 = 101. The array is changed in place.
     */
    private fun decode(key: Int, chars: CharArray): String {
      for (index in chars.indices) {
        val mask = when (index % 7) {
          0 -> 66
          1 -> 28
          2 -> 68
          3 -> 10
          4 -> 37
          5 -> 15
          else -> 99
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
    }
  }
}
