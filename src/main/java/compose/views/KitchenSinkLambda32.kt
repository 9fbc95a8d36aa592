/*
 * Displays one Text whose string is decoded when the object initializes, using key 12 and a
 * seven-position repeating mask. After the Text, skipToGroupEnd is called on the current composer
 * if groupSkipFlag returned true.
 */
package compose.views

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer

internal object KitchenSinkLambda32 {
    private val text = decodeXorString(12, toXorChars(""))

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
        if (result.size == 1) result[0] = (result[0].code xor 68).toChar()
        return result
    }

    private fun decodeXorString(key: Int, data: CharArray): String {
        for (i in data.indices) {
            val mask = when (i % 7) {
                0 -> 83
                1 -> 47
                2 -> 53
                3 -> 18
                4 -> 67
                5 -> 81
                else -> 68
            }
            // Xor is its own inverse, so running this same step again on the output gives back the
            // input.
            data[i] = (data[i].code xor (key xor mask)).toChar()
        }
        return String(data).intern()
    }
}
