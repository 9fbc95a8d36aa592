/*
 * Decodes a table of display strings once, at load time, and uses its entries in a composable that
 * shows a text input with a line of secondary text echoing what was typed below it. The typed text
 * lives in remembered state that the input's change callback overwrites, and the echo line reads
 * that state back on each recomposition.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import compose.components.decorations.SecondaryText
import compose.components.form.FORM_ON_INPUT_EVENT_DELAY
import jewel.Input
import jewel.unit

private val STRING_KEYS = intArrayOf(46, 8, 99, 81, 74, 108, 93)

// Encoded string table: each block holds length-prefixed chunks, decoded with the block's key.
@Suppress("UNCHECKED_CAST")
private val kitchenSinkStrings: Array<String> = run {
  val strings = Array<String?>(12) { "" }
  var count = 0
  for ((block, firstLength, key) in listOf(Triple("", 33, 109), Triple("", 27, 10))) {
    var length = firstLength
    var index = 0
    while (true) {
      strings[count++] = decodeString(key, flipSingleChar(block.substring(index, minOf(index + length, block.length))))
      index += length
      if (index >= block.length) break
      // The next chunk's length is read from the single character after the previous chunk, and
      // index then moves past that prefix.
      length = block[index].code
      index++
    }
  }
  strings as Array<String>
}

private fun flipSingleChar(text: String): CharArray {
  val chars = text.toCharArray()
  if (chars.size == 1) {
    // Only one-character chunks get this extra XOR before the shared decode step.
    chars[0] = (chars[0].code xor 0x5d).toChar()
  }
  return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
  for (i in chars.indices) {
    // Each position i uses the block key XORed with STRING_KEYS[i % 7], so the keys repeat; for
    // example, i = 8 uses STRING_KEYS[1].
    chars[i] = (chars[i].code xor (key xor STRING_KEYS[i % 7])).toChar()
  }
  return String(chars).intern()
}

internal val KitchenSinkLambda21: @Composable RowScope.() -> Unit = {
  val state = remember { mutableStateOf("") }
  Column(
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) { 
    Input(
      value = state.value,
      onInputEventDelay = FORM_ON_INPUT_EVENT_DELAY,
      onChange = remember(state) {
        { text: String -> state.value = text }
      },
      placeholder = kitchenSinkStrings[10],
      label = kitchenSinkStrings[9],
    )
    Spacer(modifier = Modifier.height(0.75.unit)
    )
    val text = state.value
    val selectedText = when {
      // Empty input shows a table entry instead of blank text.
      text.isEmpty() -> kitchenSinkStrings[6]
      else -> text
    }
    SecondaryText(kitchenSinkStrings[1] + selectedText)
  }
  Unit
}
