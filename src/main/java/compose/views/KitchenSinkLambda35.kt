/*
 * Shows one Text decoded when the object initializes, using key 27 and a seven-step repeating
 * mask. skipToGroupEnd runs only if groupReturnFlag returned false.
 */
package compose.views

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer

internal object KitchenSinkLambda35 {
    private val text = decodeXorString(27, toXorChars(""))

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
        // One-character input is xored with 71 before the main decode step. Longer input is left
        // as it is.
        if (result.size == 1) result[0] = (result[0].code xor 71).toChar()
        return result
    }

    private fun decodeXorString(key: Int, data: CharArray): String {
        for (i in data.indices) {
            val mask = when (i % 7) {
                0 -> 57
                1 -> 53
                2 -> 71
                3 -> 38
                4 -> 91
                5 -> 84
                else -> 71
            }
            data[i] = (data[i].code xor (key xor mask)).toChar()
        }
        return String(data).intern()
    }
}
