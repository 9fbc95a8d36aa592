/*
 * Builds a horizontal wizard-navigation row containing a label, a WizardPager, and two
 * LinkButtons. The label text comes from a string table that the object's initializer fills once,
 * before any composition can read it. The selected page index lives in a remembered MutableState
 * that starts at zero. WizardPager reads that state, and both button actions are built from the
 * same state object.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import compose.components.LinkButton
import compose.components.WizardPager
import jewel.Label
import jewel.getUnit

object KitchenSink37 {

    /**
     * Holds the decoded entries in the order the chunks were decoded; the composable reads entry
     * 3.
     */
    private val strings: Array<String>

    // The string table is stored in two encoded chunks, each decoded with its own key.
    init {
        // Each chunk appends its segments to this list, so indices continue across both chunks in
        // call order.
        val decoded = ArrayList<String>(10)
        decodeChunk("", 28, 22, decoded)
        decodeChunk("", 24, 114, decoded)
        strings = decoded.toTypedArray()
    }

    // A chunk holds segments; every segment after the first is preceded by a char giving its length.
    private fun decodeChunk(encoded: String, firstLength: Int, key: Int, out: MutableList<String>) {
        // Empty input adds ten empty entries instead of being parsed, which keeps index 3 in
        // range.
        if (encoded.isEmpty()) return repeat(10) { out.add("") }
        var length = firstLength
        var start = 0
        while (true) {
            out.add(decode(key, encoded.substring(start, start + length)))
            start += length
            // Example: with firstLength 28 on a 40-char chunk, chars 0–27 form the first segment;
            // if char 28 has code 11, the next segment is chars 29–39, start reaches 40, and the
            // loop stops.
            if (start >= encoded.length) return
            length = encoded[start].code
            start++
        }
    }

    private fun decode(key: Int, encoded: String): String {
        val chars = encoded.toCharArray()
        // A one-char segment gets an extra XOR before the per-position mask is applied.
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x68).toChar()
        }
        for (index in chars.indices) {
            // The mask repeats every seven positions and is XORed with the chunk key before being
            // applied.
            val mask = when (index % 7) {
                0 -> 49
                1 -> 62
                2 -> 14
                3 -> 2
                4 -> 11
                5 -> 54
                else -> 104
            }
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        // Interning makes equal decoded strings share one instance.
        return String(chars).intern()
    }

    fun selectedIndex(selectedIndexState: MutableState<Int>): Int = selectedIndexState.value

    fun setSelectedIndex(selectedIndexState: MutableState<Int>, index: Int) {
        selectedIndexState.value = index
    }

    @Composable
    operator fun invoke(scope: RowScope) {
        with(scope) {
            val selectedIndexState = remember { mutableStateOf(0) }
            // Reading through this delegate makes WizardPager recompose whenever the index
            // changes.
            val selectedIndex by selectedIndexState
            val totalScreens: Int = 10
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Label(strings[3])
                Spacer(Modifier.width(1.getUnit()))
                WizardPager(selectedIndex, totalScreens)
                Spacer(Modifier.width(2.getUnit()))
                // The action is remembered with the state object as its key, so it is rebuilt only
                // if that object changes.
                LinkButton(
                    "",
                    remember(selectedIndexState) { KitchenSink37Action1(selectedIndexState) },
                )
                Spacer(Modifier.width(1.getUnit()))
                // The page count is also a key, so a different count produces a new action.
                LinkButton(
                    "",
                    remember(selectedIndexState, totalScreens) { KitchenSink37Action2(totalScreens, selectedIndexState) },
                )
            }
        }
    }
}
