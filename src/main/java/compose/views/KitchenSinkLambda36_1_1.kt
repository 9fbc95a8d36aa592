/*
 * Serves as a two-argument callback that takes an index and a UIGenerator and forwards only the
 * index, together with the MutableState it was built with, to
 * KitchenSinkLambda36.accessInvokeLambda2. Its companion decodes one string at class
 * initialization by xoring each character with key 71 combined with a mask that repeats every
 * seven positions.
 */
package compose.views

import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator

internal class KitchenSinkLambda36_1_1 (
    private val selectedIndexState: MutableState<Int>
) : Function2<Int, UIGenerator, Unit> {
    /**
     * g is not passed on, so the result does not depend on which generator the caller supplies.
     */
    override fun invoke(index: Int, g: UIGenerator) {
        KitchenSinkLambda36.accessInvokeLambda2(selectedIndexState, index)
    }

    private companion object {
        private val generatorParamName = decodeXorString(71, toXorChars(""))

        private fun toXorChars(s: String): CharArray {
            val result = s.toCharArray()
            // A single-character input gets an extra xor with 60 before decoding.
            if (result.size == 1) result[0] = (result[0].code xor 60).toChar()
            return result
        }

        private fun decodeXorString(key: Int, data: CharArray): String {
            for (i in data.indices) {
                val mask = when (i % 7) {
                    0 -> 34
                    1 -> 51
                    2 -> 29
                    3 -> 126
                    4 -> 1
                    5 -> 118
                    else -> 60
                }
                data[i] = (data[i].code xor (key xor mask)).toChar()
            }
            return String(data).intern()
        }
    }
}
