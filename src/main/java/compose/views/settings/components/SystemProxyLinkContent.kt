/*
 * Draws a link button whose translated label is built once in the companion from packed character
 * data, and whose click opens the OS proxy settings through OpenProxySettingsAction.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.OSIntegrationManager

import compose.components.LinkButton

import org.xnap.commons.i18n.I18n

internal class SystemProxyLinkContent(
  private val i18n: I18n,
  private val osIntegration: OSIntegrationManager,
) {
  @Composable
  operator fun invoke(scope: RowScope) {
    // The label is translated again on each composition, so a change of translator language shows
    // on the next recomposition.
    val text = i18n.tr(linkLabel)

    LinkButton(text = text, onClick = OpenProxySettingsAction(osIntegration))
  }

  private companion object {
    private const val ENCODED_STRINGS = ""

    // The first packed entry is 32 characters long
    val linkLabel: String = decode(22, toChars(ENCODED_STRINGS.take(32)))

    /**
     * Only a one-character input gets an extra XOR with 0x1f; longer arrays come back unchanged.
     */
    private fun toChars(text: String): CharArray {
      val chars = text.toCharArray()
      if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x1f).toChar()
      }
      return chars
    }

    /**
     * Each character is XORed with key xor mask, where the mask repeats every 7 indices; for key
     * 22 at index 0 that is 22 xor 46 = 56. The interned result is a shared canonical instance.
     */
    private fun decode(key: Int, chars: CharArray): String {
      for (index in chars.indices) {
        val mask = when (index % 7) {
          0 -> 46
          1 -> 31
          2 -> 45
          3 -> 10
          4 -> 108
          5 -> 117
          else -> 31
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
      }
      return String(chars).intern()
    }
  }
}
