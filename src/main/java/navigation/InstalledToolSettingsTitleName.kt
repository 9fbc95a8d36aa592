/*
 * Resolves the display title for an installed tool's settings screen by scanning a list of local
 * entries for the one whose feed application type and channel id both match the screen's
 * id-and-channel pair. The title is that entry's custom name when one is set, otherwise its feed
 * name-and-version. As a Function0, the lookup runs again on every invoke, so it reflects the
 * list's contents at call time. If nothing matches, it throws NoSuchElementException.
 */
package navigation

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel

internal class InstalledToolSettingsTitleName(
    private val containingCollection: List<ApplicationManagerModelLocalEntryModel>,
    private val toolSettings: Screen.InstalledToolSettings,
) : Function0<String> {

    override fun invoke(): String {
        // The first matching entry wins, so the order of containingCollection decides between
        // duplicates.
        for (entry in containingCollection) {
            if (entry.feedItem.applicationType ==
                toolSettings.idAndChannel.applicationId &&
                entry.channelId == toolSettings.idAndChannel.channelId
            ) {
                val customName = entry.settings?.customName
                // A null settings object and a null or empty custom name all fall back to
                // nameAndVersion.
                return if (customName.isNullOrEmpty()) {
                    entry.feedItem.nameAndVersion
                } else {
                    customName
                }
            }
        }
        throw NoSuchElementException(noMatchMessage)
    }

    private companion object {
        /**
         * Built once at companion initialization by passing the text through prepare and then
         * decrypt with key 86.
         */
        private val noMatchMessage: String = decrypt(86, prepare(""))

        // Strings are stored masked and unmasked when the class is initialized.
        private fun prepare(text: String): CharArray {
            val chars = text.toCharArray()
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x0a).toChar()
            }
            return chars
        }

        private fun decrypt(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // The mask cycles through seven values by index position. Each char is XORed with
                // key xor mask, so running decrypt twice with the same key restores the input.
                val mask = when (index % 7) {
                    0 -> 23
                    1 -> 55
                    2 -> 9
                    3 -> 34
                    4 -> 38
                    5 -> 47
                    else -> 10
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
