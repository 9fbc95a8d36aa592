/*
 * Builds a per-tool handler that fills a UIToolAction usage descriptor as an open action made with
 * the mouse from the tool tab, and attaches the tool's feed item to it. Callers create one
 * instance per feed item and pass it where a (UIToolAction) -> Unit callback is expected. A
 * file-level string is built once at load by toXorChars and then decodeChars, using key 74 and a
 * 7-entry position table.
 */
package compose.components

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusEnums.UISource
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UIToolAction

private val parameterName = decodeChars(74, "".toXorChars())

/**
 * Keeps the feed item so that every invocation attaches the same tool to whichever descriptor it
 * receives.
 */
class ToolTabOpenAction(private val toolVersion: ApplicationManagerModelRemoteFeedItem) : (UIToolAction) -> Unit {

    // Mutates the given descriptor in place; the three enum fields are set before the tool is
    // attached.
    override fun invoke(parameter: UIToolAction) {
        parameter.action = UIAction.OPEN
        parameter.generator = UIGenerator.MOUSE
        parameter.source = UISource.TOOL_TAB
        // Hands the constructor's feed item to the descriptor; this is the only per-instance
        // input.
        parameter.withTool(toolVersion)
    }
}

private fun String.toXorChars(): CharArray =
        toCharArray().apply {
            // Only a single-character input has its char XORed with 0x3D; longer input passes
            // through unchanged.
            if (size == 1)
                this[0] = (this[0].code xor 0x3D).toChar()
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
                                                            // Chosen by index % 7; index 10 uses slot 3, and
                                                            // index 13 falls to else.
                                                            0 -> 0x7A
                                                            1 -> 0x66
                                                            2 -> 0x39
                                                            3 -> 0xA
                                                            4 -> 0x30
                                                            5 -> 0x2C
                                                            else -> 0x3D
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
