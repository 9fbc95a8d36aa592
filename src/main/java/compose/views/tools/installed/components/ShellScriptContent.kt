/*
 * Shows either an editable shell script name field or plain localized text, depending on a flag
 * fixed at construction. The field's value falls back to a default name when the tool has no
 * script set and shell scripts are enabled in the global self settings. Edits are handed to
 * ChannelValueChangedLambda together with the application manager and the tool. Labels come from a
 * string table filled once in the companion's init block from two packed strings. Both strings use
 * the same segment format but different decode keys.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.SelfSettings
import jewel.Input
import org.xnap.commons.i18n.I18n

internal class ShellScriptContent(
    private val shellScriptEnabled: Boolean,
    private val tool: ApplicationManagerModelLocalEntryModel,
    private val i18n: I18n,
    private val settingsDelegate: State<SelfSettings>,
    private val applicationManager: ApplicationManager
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // shellScriptEnabled is a constructor value, so changing which branch renders requires a
        // new instance.
        if (shellScriptEnabled) {
            val shellScript = tool.settings?.shellScript ?: ""
            // The default name comes from the tool's settings model when that chain is non-null.
            // Only a null there falls back to the localized string.
            val defaultText = tool.settingsModel.shellScripts?.shellScriptDefaultName ?: i18n.tr(strings[4])
            // Reading settingsDelegate.value here makes this composable recompose when the
            // settings State changes. Example: an empty script with shell scripts enabled shows
            // defaultText as the value. An empty script with them disabled shows an empty value,
            // so the placeholder shows defaultText instead.
            val shownScriptName = if (shellScript.isEmpty() && settingsDelegate.value.shellScripts.enabled) defaultText else shellScript
            Input(
                value = shownScriptName,
                onChange = ChannelValueChangedLambda(applicationManager, tool),
                placeholder = defaultText,
                label = i18n.tr(strings[1])
            )
        } else {
            Text(text = i18n.tr(strings[0]))
        }
    }

    companion object {
        private val strings = Array<String?>(6) { "" }

        /**
         * Each char is XORed with key XOR a mask value picked by index % 7. The array is
         * overwritten and the interned result is returned.
         */
        private fun decode(key: Int, input: CharArray): String {
            var index = 0
            while (index < input.size) {
                input[index] = (input[index].code xor (key xor
                        when (index % 7) {
                            0 -> 15
                            1 -> 99
                            2 -> 54
                            3 -> 38
                            4 -> 90
                            5 -> 14
                            else -> 20
                        })).toChar()
                ++index
            }
            return input.concatToString().intern()
        }

        /**
         * A one-char segment gets an extra XOR with the position-6 mask value. Longer segments are
         * left alone.
         */
        private fun prepare(value: CharArray): CharArray {
            return value.apply {
                if (size == 1)
                    this[0] = (this[0].code xor 20).toChar()
            }
        }

        // Decodes the encrypted string table: each segment is prefixed by its length.
        init {
            // count is shared by both loops, so segments from the second packed string fill the
            // slots after those from the first.
            var count = 0
            var data = ""
            var offset = -1
            var segmentLength = '$'.code
            while (true) {
                offset++
                strings[count++] = decode(93, prepare(data.substring(offset, minOf(offset + segmentLength, data.length)).toCharArray()))
                offset += segmentLength
                if (offset >= data.length) break
                segmentLength = data[offset].code
            }
            // The second pass resets the data, offset and first segment length, but keeps count.
            // It also calls decode with a different key than the first pass.
            data = ""
            offset = -1
            segmentLength = '\u000f'.code
            while (true) {
                offset++
                strings[count++] = decode(119, prepare(data.substring(offset, minOf(offset + segmentLength, data.length)).toCharArray()))
                offset += segmentLength
                if (offset >= data.length) break
                segmentLength = data[offset].code
            }
        }
    }

}
