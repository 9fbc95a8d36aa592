/*
 * Emits a single Text with a string decoded once, using key 88 and a mask that cycles every seven
 * characters. When groupSkipFlag returned true, the current composer is then told to skip to the
 * end of its group.
 */
package compose.views

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer

internal object KitchenSinkLambda33 {
    private val text = decodeXorString(88, toXorChars(""))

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
        if (result.size == 1) result[0] = (result[0].code xor 48).toChar()
        return result
    }

    private fun decodeXorString(key: Int, data: CharArray): String {
        for (i in data.indices) {
            val mask = when (i % 7) {
                0 -> 20
                1 -> 37
                2 -> 89
                3 -> 30
                4 -> 110
                5 -> 90
                else -> 48
            }
            data[i] = (data[i].code xor (key xor mask)).toChar()
        }
        // intern returns the pooled instance, so equal decoded strings share one object.
        return String(data).intern()
    }
}
