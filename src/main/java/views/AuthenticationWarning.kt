/*
 * Shows a warning icon that, when clicked, sets a remembered flag which ContextHelp receives along
 * with callbacks that set it true or false. The help content is a line of text and a row ending in
 * a link; clicking the link calls login on the jba account and clears the flag. Both objects below
 * build their strings once, in init: they split a length-prefixed input into chunks and XOR each
 * character with a key mixed with a cyclic alphabet. Destructuring reads their fixed slots.
 */
package views

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.accounts.jba
import com.jetbrains.toolbox.demo.LocalAccountManager
import compose.components.Link
import compose.components.form.ContextHelp
import jewel.IconButton
import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.Warning
import unnamed.WARNING_TEXT_COLOR

@Composable
fun AuthenticationWarning() {
    val jba = LocalAccountManager.current.jba
    // remember keeps the flag across recompositions, and it starts false. The icon, the two
    // ContextHelp callbacks and the link are the only code that writes it.
    var expandedState by remember { mutableStateOf(false) }

    ContextHelp(
        expandedState,
        { expandedState = true },
        { expandedState = false },
        {
            // Destructuring calls component1 to component4, which read slots 4, 2, 8 and 11.
            // Renaming or reordering these names changes which text goes where.
            val (
                text1,
                text2Prefix,
                text2Suffix,
                linkLabel,
            ) = HelpStrings

            Column {
                Text(text1)
                Row(
                    modifier = Modifier.padding(top = 0.5.unit),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(text2Prefix)
                    Link(
                        text = linkLabel,
                        onClick = {
                            jba.login()
                            expandedState = false
                        },
                        style = LocalTextStyle.current
                    )
                    Text(text2Suffix)
                }
            }
        },
        textStyle = LocalTextStyle.current
    ) {
        // This one-name destructuring calls component1, which reads slot 0 of IconStrings.
        val (
            buttonDescription,
        ) = IconStrings

        IconButton(
            icon = Icon.Warning,
            size = 2.25.unit,
            hotspot = 3.unit,
            contentDescription = buttonDescription,
            onClick = { expandedState = true },
            tint = WARNING_TEXT_COLOR.current
        )
    }
}

private object HelpStrings {
    /**
     * The init loop fills these twelve slots in order from index 0. Any slot it never reaches
     * keeps its initial empty string.
     */
    private val strings = Array(12) { "" }

    private val alphabet = intArrayOf(
        8,
        7,
        119,
        107,
        120,
        70,
        27,
    )

    init {
        var index = 0

        var input = ""
        var length = input.length
        // The first chunk length is 74, the code of 'J'. Starting position at -1 lets the
        // increment at the top of the loop serve two cases: it gives index 0 for the first chunk,
        // and it skips the length character before each later chunk.
        var chunkLength = 'J'.code
        var position = -1
        var key = 110
        var lastPart = false

        // Two encoded inputs, each a run of chunks preceded by their length; the second one uses another key.
        while (true) {
            position++
            val chunk = input.substring(position, minOf(position + chunkLength, input.length))

            strings[index++] = deobfuscate(key, toCharArray(chunk))

            position += chunkLength

            // When input is left, the character at position gives the next chunk length. When it
            // runs out, the loop either stops or switches once to the second input, with length 24
            // and key 92.
            if (position < length) {
                chunkLength = input[position].code
                continue
            }

            if (lastPart) {
                break
            }

            input = ""
            length = input.length
            chunkLength = '\u0018'.code
            position = -1
            key = 92
            lastPart = true
        }
    }

    // A single character is masked once more before decoding.
    private fun toCharArray(chunk: String): CharArray {
        val primary = chunk.toCharArray()

        val last = primary.size

        if (last == 1) {
            // 0b11_011 is 27.
            val patch = 0b11_011
            primary[0] = (primary[0].code xor patch).toChar()
        }

        return primary
    }

    private fun deobfuscate(key: Int, primary: CharArray): String {
        for (i in primary.indices) {
            // i % alphabet.size cycles the seven alphabet values over the chunk. XOR is its own
            // inverse, so the same transform both encodes and decodes a character.
            val transform = key xor alphabet[i % alphabet.size]

            val decoded = primary[i].code xor transform

            primary[i] = decoded.toChar()
        }

        // intern returns the pooled instance, so equal strings share one object.
        return String(primary).intern()
    }

    operator fun component1(): String = strings[4]

    operator fun component2(): String = strings[2]

    operator fun component3(): String = strings[8]

    operator fun component4(): String = strings[11]
}

private object IconStrings {
    /**
     * Only slot 0 is exposed, through component1.
     */
    private val strings = Array(2) { "" }

    private val alphabet = intArrayOf(
        83,
        102,
        68,
        74,
        42,
        124,
        29,
    )

    init {
        var index = 0

        val input = ""
        val length = input.length
        // The first chunk length is 22. There is one input and a fixed key of 112.
        var chunkLength = '\u0016'.code
        var position = -1

        // The encoded input is a run of chunks preceded by their length.
        while (true) {
            position++
            val chunk = input.substring(position, minOf(position + chunkLength, input.length))

            strings[index++] = deobfuscate(112, toCharArray(chunk))

            position += chunkLength

            // The loop stops once position reaches the input length; otherwise the character there
            // gives the next chunk length.
            if (position >= length) {
                break
            }

            chunkLength = input[position].code
        }
    }

    // A single character is masked once more before decoding.
    private fun toCharArray(chunk: String): CharArray {
        val primary = chunk.toCharArray()

        val last = primary.size

        if (last == 1) {
            // 0b11_101 is 29.
            val patch = 0b11_101
            primary[0] = (primary[0].code xor patch).toChar()
        }

        return primary
    }

    private fun deobfuscate(key: Int, primary: CharArray): String {
        for (i in primary.indices) {
            val transform = key xor alphabet[i % alphabet.size]

            val decoded = primary[i].code xor transform

            primary[i] = decoded.toChar()
        }

        return String(primary).intern()
    }

    operator fun component1(): String = strings[0]
}
