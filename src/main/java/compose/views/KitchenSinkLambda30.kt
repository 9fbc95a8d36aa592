/*
 * Shows one Text whose content is decoded once, when the object initializes, and then calls
 * skipToGroupEnd on the current composer if groupSkipFlag returned true. Decoding xors each
 * character with the key 47 combined with a mask that repeats every seven positions.
 */
package compose.views

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer

internal object KitchenSinkLambda30 {
    private val text = decodeXorString(47, toXorChars(""))

    @Composable
    fun invoke() {
        val flag = groupSkipFlag()
        Text(text)
        if (flag) {
            currentComposer.skipToGroupEnd()
        }
    }

    private fun toXorChars(s: String): CharArray {
        val result = s.toCharArray()
        // Only a one-character array gets this extra xor with 86.
        if (result.size == 1) result[0] = (result[0].code xor 86).toChar()
        return result
    }

    private fun decodeXorString(key: Int, data: CharArray): String {
        for (i in data.indices) {
            val mask = when (i % 7) {
                0 -> 119
                1 -> 65
                2 -> 119
                3 -> 68
                4 -> 16
                5 -> 111
                else -> 86
            }
            data[i] = (data[i].code xor (key xor mask)).toChar()
        }
        return String(data).intern()
    }
}
