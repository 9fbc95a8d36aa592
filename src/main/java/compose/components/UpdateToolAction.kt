/*
 * Exposes updateTool, which asks an ApplicationManager to update a locally installed tool,
 * identified by the entry's application type and channel id. The private toXorChars and
 * decodeChars pair builds stateErrorMessage once at load, XORing each char with key 65 and a table
 * entry chosen by position.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

private val stateErrorMessage = decodeChars(65, "".toXorChars())

/**
 * Suspends until updateApplication finishes; anything it throws reaches the caller unchanged.
 */
suspend fun ApplicationManager.updateTool(tool: ApplicationManagerModelLocalEntryModel): Unit =
        updateApplication(tool.feedItem.applicationType, tool.channelId)

private fun String.toXorChars(): CharArray =
        toCharArray().apply {
            // Only a one-char string is altered, XORed with 0x68; others come back as their plain
            // char array.
            if (size == 1)
                this[0] = (this[0].code xor 0x68).toChar()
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
                                                            // index % 7 picks the entry, so index 7 reuses slot
                                                            // 0 and index 6 uses else.
                                                            0 -> 0x24
                                                            1 -> 0x14
                                                            2 -> 0x3C
                                                            3 -> 0xB
                                                            4 -> 0x5A
                                                            5 -> 0x65
                                                            else -> 0x68
                                                        }
                                                )
                                )
                                .toChar()
                    }
                    // fold hands back this same array, so chars are replaced in place before the
                    // interned String is built.
                    acc
                })
                .let(::String)
                .intern()
