/*
 * Provides a handler, shared by every caller, that fills a UISettings usage descriptor as an open
 * action made with the mouse. It also builds a file-level string once at load, using toXorChars
 * and then decodeChars, which XOR each char with key 83 and a table entry chosen by position.
 */
package compose.components

import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UISettings

private val parameterName = decodeChars(83, "".toXorChars())

/**
 * As a singleton of the function type, it fits wherever a (UISettings) -> Unit callback is
 * expected and holds no state.
 */
object OpenSettingsAction : (UISettings) -> Unit {

    // Mutates the given descriptor in place; fields other than action and generator stay as they
    // were.
    override fun invoke(parameter: UISettings) {
        parameter.action = UIAction.OPEN
        parameter.generator = UIGenerator.MOUSE
    }
}

private fun String.toXorChars(): CharArray =
        toCharArray().apply {
            // Only a single-character input has its char XORed with 0x22; longer input passes
            // through unchanged.
            if (size == 1)
                this[0] = (this[0].code xor 0x22).toChar()
        }

// Decodes an obfuscated string literal with the key and a 7-entry table
private fun decodeChars(xor: Int, chars: CharArray): String =
        chars
                .withIndex()
                .fold(chars, { acc, (index, char) ->
                    char.toShort().toInt().let { code ->
                        acc[index] = code
                                .xor(
                                        xor
                                                .xor(
                                                        when (index % 7) {
                                                            // Chosen by index % 7; index 8 uses slot 1, and
                                                            // index 13 falls to else.
                                                            0 -> 0x1E
                                                            1 -> 0x1F
                                                            2 -> 0x55
                                                            3 -> 0x55
                                                            4 -> 0x58
                                                            5 -> 0x32
                                                            else -> 0x22
                                                        }
                                                )
                                )
                                .toChar()
                    }
                    // The same array is returned each step, so writes build up in place before the
                    // String is made and interned.
                    acc
                })
                .let(::String)
                .intern()
