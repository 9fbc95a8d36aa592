/*
 * Builds a top-aligned column holding a TaggedText, whose inline icon map points at
 * KitchenSinkLambda15. A link click stores its argument in remembered state. Once that state is
 * non-empty, a spacer and a text showing the stored value plus a decoded suffix appear below. The
 * strings come from two packed segments, each decoded with its own seed. The second segment's
 * entries are written into the table starting where the first segment's entries ended.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import compose.components.TaggedText
import jewel.unit

internal val KitchenSinkLambda16: @Composable (RowScope) -> Unit = { rowScope: RowScope ->
        columnFlowFlag()
        var clickedUrlState by remember { mutableStateOf("") }
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TaggedText(
                text = strings[1],
                onLinkClick = { clickedUrlState = it },
                inlineIcons = mapOf(strings[4] to KitchenSinkLambda15),
            )
            if (clickedUrlState.isNotEmpty()) {
                Spacer(Modifier.height(1.unit))
                Text(clickedUrlState + strings[7])
            }
        }
    }

// Two packed segments of length-prefixed chunks, each decoded with its own seed.
private val strings: Array<String> = run {
  val pool = Array<String?>(11) { "" }
  val count = unpackSegment("", 58, pool, 0)
  // Starting at the returned count appends after the first segment's entries instead of
  // overwriting them.
  unpackSegment("", 107, pool, count)
  @Suppress("UNCHECKED_CAST")
  pool as Array<String>
}

private fun unpackSegment(packed: String, seed: Int, pool: Array<String?>, start: Int): Int {
  var count = start
  val length = packed.length
  var chunk = '\u001c'.code
  var pos = -1
  while (true) {
    pos++
    pool[count++] = decodeString(seed, toMaskedChars(packed.substring(pos, minOf(pos + chunk, packed.length))))
    pos += chunk
    if (pos >= length)
      // Returns the next free slot so that a later call can continue filling the same pool.
      return count
    chunk = packed[pos].code
  }
}

private fun toMaskedChars(s: String): CharArray {
  val cs = s.toCharArray()
  // Only single-character chunks are masked.
  if (cs.size == 1) {
    cs[0] = (cs[0].code xor 0x4b).toChar()
  }
  return cs
}

private fun decodeString(seed: Int, cs: CharArray): String {
  for (i in cs.indices) {
    val key = when (i % 7) {
      0 -> 87
      1 -> 96
      2 -> 47
      3 -> 45
      4 -> 94
      5 -> 94
      else -> 75
    }
    // XOR is applied with seed xor key, and the key repeats every seven characters.
    cs[i] = (cs[i].code xor (seed xor key)).toChar()
  }
  return String(cs).intern()
}
