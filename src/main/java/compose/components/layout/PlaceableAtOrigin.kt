/*
 * Wraps a Placeable as a function that a layout's placement pass can invoke to place the child at
 * the parent's origin with no offset.
 */
package compose.components.layout

import androidx.compose.ui.layout.Placeable

private class PlaceableAtOrigin(val placeable: Placeable) : (Placeable.PlacementScope) -> Unit {
    private companion object {
        private val paramNameText: String = xorDecode(94, toXorChars(""))

        /**
         * Only a one-character input has its char XORed with 19 first; other lengths pass through
         * unchanged.
         */
        @JvmStatic private fun toXorChars(input: String): CharArray = input.toCharArray().also { chars ->
            if (chars.size == 1) chars[0] = (chars[0].code xor 19).toChar()
        }

        /** XORs each char with the key and a mask that cycles every seven positions. */
        @JvmStatic private fun xorDecode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val mask = when (i % 7) {
                    0 -> 2
                    1 -> 42
                    2 -> 23
                    3 -> 40
                    4 -> 100
                    5 -> 14
                    else -> 19
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }

    override fun invoke(scope: Placeable.PlacementScope) {
        with(scope) {
            // Unlike placeRelative, place does not mirror for right-to-left layouts, so the child
            // stays top-left.
            placeable.place(0, 0)
        }
    }
}
