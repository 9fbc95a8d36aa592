package compose.views.settings.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import compose.components.LinkButton
import org.xnap.commons.i18n.I18n

@Suppress("SpellCheckingInspection")
internal class TroubleshootingCardRowLambda(
    private val i18n: I18n,
    private val onTroubleshootEnd: () -> Unit,
    private val dirty: Int,
    private val loaderState: MutableState<Boolean>,
) : Function3<RowScope, Composer?, Int, Unit> {
    @Composable
    override fun invoke(
        rowScope: RowScope,
        composer: Composer?,
        dirty: Int,
    ) {
        if ((dirty and 81) != 16 || !composer!!.skipping) {
            val s = i18n.tr(strings[2])
            val z2 = !accessTroubleshootingCardLambda4(loaderState)
            // Click handler remembered per onTroubleshootEnd instance
            composer!!.startReplaceableGroup(-3686930)
            val changed = composer.changed(onTroubleshootEnd)
            val remembered = composer.rememberedValue()
            val onClick = if (!changed && remembered !== Composer.Empty) {
                remembered
            } else {
                val click: () -> Unit = { onTroubleshootEnd() }
                composer.updateRememberedValue(click)
                click
            }
            composer.endReplaceableGroup()
            @Suppress("UNCHECKED_CAST")
            LinkButton(
                s,
                onClick as () -> Unit,
                null,
                z2,
                false,
                null,
                composer,
                0,
                52
            )
        } else {
            composer!!.skipToGroupEnd()
        }
    }

    companion object {
        private val strings: Array<String?> = buildStringTable()

        // Decodes the string table from two packed, length-prefixed segments.
        private fun buildStringTable(): Array<String?> {
            val table = arrayOfNulls<String>(4)
            var index = 0
            var data = ""
            var length = "".length
            var step = 0x16
            var offset = -1
            var key = 115
            var lastSegment = false
            while (true) {
                offset++
                table[index++] = decode(key, mask(data.substring(offset, offset + step)))
                offset += step
                if (offset < length) {
                    step = data[offset].code
                    continue
                }
                if (lastSegment) break
                data = ""
                length = "".length
                step = 7
                offset = -1
                key = 116
                lastSegment = true
            }
            return table
        }

        private fun mask(s: String): CharArray {
            val chars = s.toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 0x27).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val salt = when (i % 7) {
                    0 -> 97
                    1 -> 44
                    2 -> 68
                    3 -> 56
                    4 -> 37
                    5 -> 3
                    else -> 39
                }
                chars[i] = (chars[i].code xor (key xor salt)).toChar()
            }
            return String(chars).intern()
        }
    }
}
