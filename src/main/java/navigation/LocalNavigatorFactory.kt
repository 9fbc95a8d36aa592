/*
 * Default factory for the LocalNavigator composition local. Invoking it throws
 * IllegalStateException, so reading the local with no Navigator provided fails instead of yielding
 * a value. The exception message is built once, when the object is initialized.
 */
package navigation

import compose.navigation.Navigator

internal object LocalNavigatorFactory : Function0<Navigator> {

    private val message: String = decrypt(52, prepare(""))

    override fun invoke(): Navigator {
        throw IllegalStateException(message)
    }

    // Strings are stored masked and unmasked when the object is initialized.
    private fun prepare(text: String): CharArray {
        val chars = text.toCharArray()
        if (chars.size == 1) {
            // A one-char input gets an extra XOR with 0x1b before decrypt runs.
            chars[0] = (chars[0].code xor 0x1b).toChar()
        }
        return chars
    }

    private fun decrypt(key: Int, chars: CharArray): String {
        for (index in chars.indices) {
            val mask = when (index % 7) {
                0 -> 12
                1 -> 17
                2 -> 119
                3 -> 29
                4 -> 114
                5 -> 74
                else -> 27
            }
            // Each char is XORed with key xor a mask picked by index modulo 7.
            chars[index] = (chars[index].code xor (key xor mask)).toChar()
        }
        return String(chars).intern()
    }
}
