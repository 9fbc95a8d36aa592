/*
 * Works as a suspending String callback that shows a native Win32 notification on the wrapped tray
 * icon. The message is passed as the second text and the first entry of a string table as the
 * first. The table is built once in the companion's initializer.
 */
package unnamed

import com.jetbrains.toolbox.interop.NativeInteropWin32
import com.sun.jna.WString

internal class TrayIcon6 : suspend (String) -> Unit {
    private val trayIcon: TrayIcon

    internal constructor(trayIcon: TrayIcon) {
        this.trayIcon = trayIcon
    }

    override suspend operator fun invoke(message: String) {
        NativeInteropWin32.showNotification(
            trayIcon.trayIconPtr,
            WString(TrayIcon6.decodedStrings[0]),
            WString(message)
        )
    }

    companion object {
        private val decodedStrings: Array<String>

        // Decodes the obfuscated string table: length-prefixed chunks, each XOR-ed with a rotating key
        init {
            val array = Array<String?>(2) { "" }
            val encoded: CharSequence = ""
            var last = 0
            val length = encoded.length
            // The first chunk is 17 chars long. Each later chunk's length is read from the char
            // just before it, which the start++ at the top of the loop steps past.
            var chunkLength = 17
            var start = -1
            while (true) {
                start++
                val chars = encoded.substring(start, minOf(start + chunkLength, encoded.length)).toCharArray()
                // A one-char chunk gets an extra XOR with 0x11 before the per-position key.
                if (chars.size == 1) {
                    chars[0] = (chars[0].code xor 0x11).toChar()
                }
                for (index in chars.indices) {
                    // Each char is XORed with 36 combined with a value picked by its index modulo
                    // 7, so the key repeats every seven chars.
                    chars[index] = (chars[index]
                        .code xor (36 xor when (index % 7) {
                        0 -> 54
                        1 -> 50
                        2 -> 109
                        3 -> 32
                        4 -> 66
                        5 -> 57
                        else -> 17
                    }))
                        .toChar()
                }
                array[last++] = String(chars).intern()
                start += chunkLength
                if (start < length) {
                    chunkLength = encoded[start].code
                } else {
                    break
                }
            }
            @Suppress("UNCHECKED_CAST")
            decodedStrings = array as Array<String>
        }
    }
}
