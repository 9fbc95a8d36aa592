/*
 * Supplies row content with a link button and a checkbox that share a remembered flag. The
 * checkbox sets the flag. Clicking the link first resets the manager from localOnboardingManager,
 * but only when the flag is set, and then navigates to the onboarding screen. Two unpack passes
 * fill the seven-entry string table when the object initializes.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.demo.localOnboardingManager
import compose.components.LinkButton
import jewel.Checkbox
import jewel.unit
import navigation.Screen
import navigation.localNavigator

internal object KitchenSinkLambda43 {
  private val strings: Array<String?> = Array<String?>(7) { "" }.also { table ->
    val next = unpack("", 5, 72, table, 0)
    unpack("", 28, 65, table, next)
  }

  val content: @Composable RowScope.() -> Unit = {
    val navigator = localNavigator.current
    val onboardingManager = localOnboardingManager.current
    var resetState by remember { mutableStateOf(false) }
    LinkButton(
      text = strings[6]!!,
      onClick = {
        if (resetState) {
          onboardingManager.reset()
        }
        navigator.navigate(Screen.Onboarding)
      },
    )
    Spacer(modifier = Modifier.width(3.unit))
    Checkbox(
      label = strings[0]!!,
      checked = resetState,
      onCheckedChange = { resetState = it },
    )
  }

  // Splits the packed literal into length-prefixed segments and decodes each into the table.
  private fun unpack(packed: String, firstLength: Int, key: Int, table: Array<String?>, start: Int): Int {
    var index = start
    var length = firstLength
    var pos = -1
    while (true) {
      pos++
      table[index++] = decode(key, prepare(packed.substring(pos, minOf(pos + length, packed.length))))
      pos += length
      if (pos >= packed.length) return index
      length = packed[pos].code
    }
  }

  private fun prepare(s: String): CharArray {
    val chars = s.toCharArray()
    if (chars.size == 1) {
      chars[0] = (chars[0].code xor 0x72).toChar()
    }
    return chars
  }

  private fun decode(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
      val mask = when (i % 7) {
        0 -> 57
        1 -> 13
        2 -> 36
        3 -> 48
        4 -> 32
        5 -> 117
        else -> 114
      }
      // In the first pass at i = 0, key 72 xor mask 57 gives 113.
      chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
  }
}
