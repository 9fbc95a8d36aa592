/*
 * Exposes skipDefaultUpdate, which asks an ApplicationManager to skip the default update for a
 * locally installed tool, identified by its application type and channel id. The private
 * toXorChars and decodeChars pair builds stateErrorMessage once at load, XORing each char with key
 * 25 and a table entry chosen by position.
 */
package compose.components

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

private val stateErrorMessage = decodeChars(25, "".toXorChars())

/**
 * Suspends until skipDefaultUpdateItem finishes; anything it throws reaches the caller unchanged.
 */
suspend fun ApplicationManager.skipDefaultUpdate(tool: ApplicationManagerModelLocalEntryModel): Unit =
        skipDefaultUpdateItem(tool.feedItem.applicationType, tool.channelId)

private fun String.toXorChars(): CharArray =
        toCharArray().apply {
            // Only a one-char string is altered, XORed with 0x66; others come back as their plain
            // char array.
            if (size == 1)
                this[0] = (this[0].code xor 0x66).toChar()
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
                                                            0 -> 0x7D
                                                            1 -> 0x7D
                                                            2 -> 0x17
                                                            3 -> 0x14
                                                            4 -> 0x35
                                                            5 -> 0x3B
                                                            else -> 0x66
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
