/*
 * Shows a path input for the shell-scripts location and passes edits to
 * ToolsSectionLocationLambda, which writes them into the shared settings. A null or empty saved
 * location displays the folder from OSShellLaunchersPathResolver instead. The input's texts come
 * through i18n from a five-entry table that the companion object fills once by unpacking and
 * XOR-decoding two blobs.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.jetbrains.toolbox.OSShellLaunchersPathResolver
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.datamodel.SelfSettings

import compose.components.form.PathInput

import org.xnap.commons.i18n.I18n

internal class ToolsSectionContentLambda(
    private val i18n: I18n,
    private val settings: State<SelfSettings>,
    private val settingsManager: SettingsManager
) {
    @Composable
    operator fun invoke(visibilityScope: AnimatedVisibilityScope) {

        // A null folder becomes an empty string, so path is never null.
        val defaultPath = OSShellLaunchersPathResolver().resolveShellLinksTargetFolder() ?: ""
        val path = settings.value.shellScripts.location?.ifEmpty { defaultPath } ?: defaultPath
        PathInput(
            path = path,
            onValueChange = ToolsSectionLocationLambda(settingsManager),
            filePickerLabel = i18n.tr(strings[3]),
            label = i18n.tr(strings[3]),
            description = i18n.tr(strings[4]),
            placeholder = i18n.tr(strings[2])
        )
    }

    companion object {

        // Encoded string table, unpacked once when the class is loaded.
        private val strings: Array<String> = Array(5) { "" }.also { table ->
            val count = unpack("", 13, 47, table, 0)
            unpack("", 22, 55, table, count)
        }

        // Each blob holds length-prefixed chunks; the first chunk's length is passed in.
        private fun unpack(blob: String, firstLength: Int, key: Int, table: Array<String>, start: Int): Int {
            var count = start
            var index = 0
            var length = firstLength
            while (true) {
                table[count++] = decode(key, mask(blob.substring(index, minOf(index + length, blob.length))))
                index += length
                if (index >= blob.length) {
                    return count
                }
                // After the first chunk, each chunk is preceded by one char whose code is its
                // length; e.g. firstLength 2 and a 6-char blob take chars 0–1, read a length of 3
                // at index 2, then take 3–5.
                length = blob[index].code
                index++
            }
        }

        private fun mask(value: String): CharArray {
            val chars = value.toCharArray()
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x44).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // Salt repeats every seven chars, so index 8 uses 96; each char is XORed with key
                // xor salt.
                val salt = when (index % 7) {
                    0 -> 65
                    1 -> 96
                    2 -> 46
                    3 -> 125
                    4 -> 3
                    5 -> 59
                    else -> 68
                }
                chars[index] = (chars[index].code xor (key xor salt)).toChar()
            }
            return String(chars).intern()
        }
    }
}
