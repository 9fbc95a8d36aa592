/*
 * Draws the ContextHelp icon with the given modifier, after first calling iconFlowFlag, and takes
 * its content description from a private string table. The table is built when this file's code is
 * first initialized. A packed string is split into length-prefixed chunks, and each chunk is
 * XOR-decoded with a fixed seed.
 */
package compose.views

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import jewel.icons.Icon
import jewel.icons.icon.ContextHelp

internal val KitchenSinkLambda15: @Composable (Modifier) -> Unit = { modifier: Modifier ->
        iconFlowFlag()
        Icon(
            Icon.ContextHelp,
            contentDescription = strings[0],
            modifier = modifier
        )
    }

// Packed run of length-prefixed chunks, each decoded with a fixed seed.
private val strings: Array<String> = run {
  val pool = Array<String?>(2) { "" }
  var count = 0
  val packed = ""
  val length = packed.length
  var chunk = '\u001a'.code
  var pos = -1
  while (true) {
    // The first pass moves from -1 to 0. Each later pass steps over the length character that the
    // previous chunk left pos on.
    pos++
    pool[count++] = decodeString(85, toMaskedChars(packed.substring(pos, minOf(pos + chunk, packed.length))))
    pos += chunk
    if (pos >= length)
      break
    chunk = packed[pos].code
  }
  @Suppress("UNCHECKED_CAST")
  pool as Array<String>
}

private fun toMaskedChars(s: String): CharArray {
  val cs = s.toCharArray()
  // Only a one-character chunk gets this extra XOR before decoding.
  if (cs.size == 1) {
    cs[0] = (cs[0].code xor 0xc).toChar()
  }
  return cs
}

private fun decodeString(seed: Int, cs: CharArray): String {
  for (i in cs.indices) {
    val key = when (i % 7) {
      0 -> 3
      1 -> 116
      2 -> 73
      3 -> 2
      4 -> 62
      5 -> 39
      else -> 12
    }
    // Each character is XORed with seed xor key, and the key cycles every seven positions.
    cs[i] = (cs[i].code xor (seed xor key)).toChar()
  }
  return String(cs).intern()
}
