/*
 * Shows a single Text built once at object initialization. Here the skip works the other way
 * round: skipToGroupEnd runs only when groupReturnFlag returned false. The text is decoded by
 * xoring each character with 25 combined with a mask that cycles through seven values.
 */
package compose.views

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer

internal object KitchenSinkLambda31 {
    private val text = decodeXorString(25, toXorChars(""))

    @Composable
    fun invoke() {
        val flag = groupReturnFlag()
        Text(text)
        if (!flag) {
            currentComposer.skipToGroupEnd()
        }
    }

    private fun toXorChars(s: String): CharArray {
        val result = s.toCharArray()
        // The extra xor with 78 applies only when the input is exactly one character long.
        if (result.size == 1) result[0] = (result[0].code xor 78).toChar()
        return result
    }

    private fun decodeXorString(key: Int, data: CharArray): String {
        for (i in data.indices) {
            val mask = when (i % 7) {
                0 -> 113
                1 -> 8
                2 -> 34
                3 -> 15
                4 -> 41
                5 -> 99
                else -> 78
            }
            data[i] = (data[i].code xor (key xor mask)).toChar()
        }
        return String(data).intern()
    }
}
