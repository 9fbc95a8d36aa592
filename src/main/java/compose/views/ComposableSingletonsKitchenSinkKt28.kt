/*
 * Builds a row holding a select box and a dropdown, with labels taken from a string table that is
 * decoded once when the object loads. The init block fills strings, and invoke reads entries by
 * fixed index, so each index used must stay below 16. Chunks are read as a length character
 * followed by that many encoded characters, and decode turns each chunk into one entry.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import jewel.Dropdown
import jewel.DropdownItem
import jewel.Select
import jewel.getUnit

internal object ComposableSingletonsKitchenSinkKt28 {
	private val strings: Array<String>

	// The string table is stored encoded in two parts, each decoded with its own key.
	init {
		// Slots start as empty strings and are filled in order, one per decoded chunk.
		val size = 16
		val array = Array<String?>(size) { "" }
		var index = 0
		var i = -1
		var trie = ""
		var trieSize = "".length
		var currentLength = 'J'
		var key = 88
		var secondPart = false
		while (true) {
			val length = currentLength.code
			val text = trie.substring(++i, minOf(i + length, trie.length))
			val delim = toKeyChars(text)
			array[index++] = decode(key, delim)
			// The next length character sits right after the chunk just read, so i moves onto it;
			// once past the end, the second part restarts with its own key and first length.
			if ((i + length).also { i = it } < trieSize) {
				currentLength = trie[i]
				continue
			}
			if (secondPart) break
			trie = ""
			trieSize = "".length
			currentLength = '2'
			i = -1
			key = 9
			secondPart = true
		}
		strings = @Suppress("UNCHECKED_CAST") (array as Array<String>)
	}

	@Composable
	operator fun invoke(rowScope: RowScope) {
		rowScope.apply {
			Row(
				horizontalArrangement = Arrangement.spacedBy(getUnit(2)),
				verticalAlignment = Alignment.Top,
			) {
				val items = listOf(
					DropdownItem(strings[6], strings[4]),
					DropdownItem(strings[11], ""),
					DropdownItem(strings[15], ""),
					DropdownItem(strings[9], ""),
				)
				// The selection starts at the first item's value and is kept across
				// recompositions; Select reports changes through the lambda.
				var selectedValue by remember { mutableStateOf(items[0].value) }
				Select(items, selectedValue, { selectedValue = it })

				Dropdown(
					listOf(
						DropdownItem(strings[12], ""),
						DropdownItem(strings[10], ""),
						DropdownItem(strings[5], ""),
					),
					ComposableSingletonsKitchenSinkKt28NullCheck,
				) {
				}

			}
		}
	}

	private fun toKeyChars(text: String): CharArray {
		val chars = text.toCharArray()
		// A single-character chunk gets an extra XOR with 0x6f before decode.
		if (chars.size == 1) {
			chars[0] = (chars[0].code xor 0x6f).toChar()
		}
		return chars
	}

	private fun decode(key: Int, chars: CharArray): String {
		for (j in chars.indices) {
			// Masks repeat every seven characters; with key 88, position 0 XORs with 88 xor 106 =
			// 50.
			val mask = when (j % 7) {
				0 -> 106
				1 -> 20
				2 -> 49
				3 -> 63
				4 -> 28
				5 -> 110
				else -> 111
			}
			chars[j] = (chars[j].code xor (key xor mask)).toChar()
		}
		return String(chars).intern()
	}

}
