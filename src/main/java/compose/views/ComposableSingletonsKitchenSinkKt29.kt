/*
 * Shows a link whose text is entry 2 of a three-entry string table decoded at load time; clicking
 * it sends the current navigator to Screen.EndUserAgreement. Decoding reads length-prefixed chunks
 * and XORs each character with 56 combined with a position mask.
 */
package compose.views

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import compose.components.Link
import navigation.LocalNavigator
import navigation.Screen

internal object ComposableSingletonsKitchenSinkKt29 {
	private val strings: Array<String>

	// The string table is stored encoded and decoded once when the object loads.
	init {
		val size = 3
		val array = Array<String?>(size) { "" }
		var index = 0
		var i = -1
		val trie = ""
		val trieSize = "".length
		var currentLength = '\u001c'
		while (true) {
			val length = currentLength.code
			val text = trie.substring(++i, minOf(i + length, trie.length))
			val delim = toKeyChars(text)
			array[index++] = decode(56, delim)
			// The loop stops once the next length position is at or past the end, so there is a
			// single part, all under key 56.
			if ((i + length).also { i = it } >= trieSize) break
			currentLength = trie[i]
		}
		strings = @Suppress("UNCHECKED_CAST") (array as Array<String>)
	}

	@Composable
	operator fun invoke(rowScope: RowScope) {
		rowScope.apply {
			// The navigator is read from the composition local during composition, before the
			// click lambda captures it.
			val navigator = LocalNavigator.current
			Link(
				text = strings[2],
				onClick = { navigator.navigate(Screen.EndUserAgreement) },
			)
		}
	}

	private fun toKeyChars(text: String): CharArray {
		val chars = text.toCharArray()
		if (chars.size == 1) {
			chars[0] = (chars[0].code xor 0x76).toChar()
		}
		return chars
	}

	private fun decode(key: Int, chars: CharArray): String {
		for (j in chars.indices) {
			val mask = when (j % 7) {
				// With key 56, position 0 XORs with 56 xor 24 = 32; the mask pattern repeats every
				// seven characters.
				0 -> 24
				1 -> 45
				2 -> 9
				3 -> 87
				4 -> 30
				5 -> 122
				else -> 118
			}
			chars[j] = (chars[j].code xor (key xor mask)).toChar()
		}
		return String(chars).intern()
	}

}
