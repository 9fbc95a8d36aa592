/*
 * Exposes rollbackTool, which asks an ApplicationManager to roll a locally installed tool back,
 * identified by the entry's application type and channel id. The private toXorChars and
 * decodeChars pair builds the file-level stateErrorMessage once at load, XORing each char with key
 * 61 and a table entry picked by position.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

private val stateErrorMessage = decodeChars(61, "".toXorChars())

/**
 * Suspends until rollbackApplication finishes; anything it throws reaches the caller unchanged.
 */
suspend fun ApplicationManager.rollbackTool(tool: ApplicationManagerModelLocalEntryModel): Unit =
        rollbackApplication(tool.feedItem.applicationType, tool.channelId)

private fun String.toXorChars(): CharArray =
        toCharArray().apply {
            // Only a one-char string is altered, XORed with 0x7D; others come back as their plain
            // char array.
            if (size == 1)
                this[0] = (this[0].code xor 0x7D).toChar()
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
                                                            0 -> 0x1
                                                            1 -> 0x50
                                                            2 -> 0x4A
                                                            3 -> 0x6E
                                                            4 -> 0x22
                                                            5 -> 0x14
                                                            else -> 0x7D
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
