/*
 * Provides a form field that records a keyboard shortcut instead of typed text. HotkeyInput
 * intercepts key-down events before the text input sees them, turns each AWT event into a shortcut
 * string with convertToShortcut, keeps it in local state and reports changes through
 * onValueChange. On macOS the string is rewritten by beautifyShortcut before display. Modifier and
 * key names come from a string table built once when the file's top-level properties initialize.
 */
package compose.components.form

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.clickable
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.awtEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import com.jetbrains.toolbox.OS
import com.jetbrains.toolbox.demo.LocalI18n
import compose.components.decorations.FadeInOut
import compose.components.decorations.defaultTween
import java.awt.event.KeyEvent
import jewel.Input
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent

@Composable
fun HotkeyInput(
  value: String,
  onValueChange: (String) -> Unit,
  modifier: Modifier = Modifier,
  enabled: Boolean = true,
  readOnly: Boolean = false,
  label: String? = null,
  isErrorValue: Boolean = false,
) {
  val i18n = LocalI18n.current
  // Keyed on value, so a new value from the caller resets the local state, while between those
  // changes it holds the last captured shortcut.
  var state by remember(value) { mutableStateOf(value) }

  Field(
    modifier = Modifier.animateContentSize(defaultTween()),
    label = {
      FadeInOut(value.isNotEmpty(), content = {
        BasicText(
          text = i18n.tr("Clear"),
          modifier = Modifier.clickable { onValueChange("") },
        )
      })
    }) {
    val tfValue = beautifyShortcut(state)
    // The caret sits at the end of the text; a 5-character shortcut gets TextRange(5).
    val textFieldValue = TextFieldValue(tfValue, selection = TextRange(tfValue.length))
    // Rebuilt when state, callback or value change, so the lambda never compares against a stale
    // value.
    val hotkeyCallback = remember(state, onValueChange, value) {
      { event: ComposeKeyEvent ->
        if (event.type == KeyEventType.KeyDown) {
          val shortcut = convertToShortcut(event.awtEvent)
          state = shortcut
          // Skips the callback when the captured shortcut equals the current value.
          if (shortcut != value) onValueChange(shortcut)
        }
        // Returning true consumes every key event, key-up included, so the input never receives
        // typed characters.
        true
      }
    }
    Input(
      value = textFieldValue,
      modifier = modifier.onPreviewKeyEvent(hotkeyCallback),
      onValueChange = {},
      enabled = enabled,
      readOnly = readOnly,
      label = label,
      isError = isErrorValue,
    )
  }
}

/**
 * Built once at initialization; convertToShortcut and beautifyShortcut read it by position.
 */
private val decodedStrings = decodeAll()

@Suppress("UNCHECKED_CAST")
private fun decodeAll(): Array<String> {
  // Segments fill the 23 slots in order, each call continuing from the index the previous one
  // returned.
  val decoded = Array<String?>(23) { "" }
  var index = 0
  index = decodeSegment("", 4, 122, decoded, index)
  decodeSegment("", 5, 35, decoded, index)
  return decoded as Array<String>
}

// Each segment holds length-prefixed entries; the length of the first entry is passed separately.
private fun decodeSegment(
  packed: String,
  firstLength: Int,
  baseKey: Int,
  decoded: Array<String?>,
  startIndex: Int,
): Int {
  var index = startIndex
  var length = firstLength
  var pos = 0
  while (true) {
    // The end is clamped to the packed length, so a short final entry does not throw.
    decoded[index++] = decodeString(baseKey, toCharKey(packed.substring(pos, minOf(pos + length, packed.length))))
    pos += length
    if (pos >= packed.length) return index
    // Each later entry's length is stored as the code of the character before it; pos then skips
    // that prefix.
    length = packed[pos].code
    pos++
  }
}

private fun toCharKey(encoded: String): CharArray {
  val key = encoded.toCharArray()
  // A single-character entry is XORed with 0x50 before the general step.
  if (key.size == 1) key[0] = (key[0].code xor 0x50).toChar()
  return key
}

private fun decodeString(baseKey: Int, key: CharArray): String {
  val len = key.size
  val k = baseKey
  for (i in 0 until len) {
    val c = key[i]
    // The mask cycles with period 7, so each character is XORed with baseKey xor s for its
    // position.
    val s = when (i % 7) {
      0 -> 112
      1 -> 74
      2 -> 110
      3 -> 3
      4 -> 104
      5 -> 8
      else -> 80
    }
    key[i] = (c.code xor (k xor s)).toChar()
  }
  return String(key).intern()
}

fun convertToShortcut(keyEvent: KeyEvent): String {
  val keysForShortcut = mutableListOf<String>()
  // Modifier order differs by platform: control, alt, shift, meta on macOS; control, meta, shift,
  // alt, alt graph elsewhere.
  if (OS.isMac()) {
    if (keyEvent.isControlDown) keysForShortcut.add(decodedStrings[11])
    if (keyEvent.isAltDown) keysForShortcut.add(decodedStrings[13])
    if (keyEvent.isShiftDown) keysForShortcut.add(decodedStrings[3])
    if (keyEvent.isMetaDown) keysForShortcut.add(decodedStrings[2])
  } else {
    if (keyEvent.isControlDown) keysForShortcut.add(decodedStrings[4])
    if (keyEvent.isMetaDown) keysForShortcut.add(decodedStrings[5])
    if (keyEvent.isShiftDown) keysForShortcut.add(decodedStrings[10])
    if (keyEvent.isAltDown) keysForShortcut.add(decodedStrings[16])
    if (keyEvent.isAltGraphDown) keysForShortcut.add(decodedStrings[6])
  }

  if (keyEvent.keyChar != KeyEvent.CHAR_UNDEFINED) {
    // Outside the numpad the key code is cast to a char, so a letter is taken from its key code
    // rather than the typed character.
    val char = if (keyEvent.keyLocation == KeyEvent.KEY_LOCATION_NUMPAD) keyEvent.keyChar else keyEvent.keyCode.toChar()
    when {
      char.isLetter() -> {
        keysForShortcut.add(char.uppercaseChar().toString())
      }

      char == '\u001B' -> keysForShortcut.add(decodedStrings[14])
      else -> keysForShortcut.add(char.toString())
    }
  } else if (keyEvent.isActionKey) {
    // Action keys have no char, so AWT's key text names them.
    keysForShortcut.add(KeyEvent.getKeyText(keyEvent.keyCode))
  }

  // Parts are joined with no separator, so beautifyShortcut works by substring replacement.
  return keysForShortcut.joinToString(separator = "")
}

@Composable
private fun beautifyShortcut(shortcut: String): String {
  if (shortcut.isEmpty()) return shortcut

  if (!OS.isMac()) return shortcut

  // Each replace runs on the previous result, so order matters where one entry contains another.
  return shortcut.replace("", "")
      .replace(decodedStrings[5], "")
      .replace(decodedStrings[12], "")
      .replace(decodedStrings[10], "")
      .replace(decodedStrings[17], "")
      .replace(decodedStrings[4], "")
      .replace(decodedStrings[16], "")
      .replace(decodedStrings[18], "")
      .replace(decodedStrings[22], "")
      .replace(decodedStrings[8], "")
      .replace(decodedStrings[9], "")
      .replace(decodedStrings[15], "")
      .replace(decodedStrings[0], "")
}
