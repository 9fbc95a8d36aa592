/*
 * Builds a two-tab settings screen: the first tab shows SettingsComposable with the shared form,
 * login, tools and proxy state, and the second shows SettingsContentLambda with its horizontal
 * padding overridden. The selected tab is kept in selectedTabState as an enum entry and passed to
 * TabSwitch by ordinal. Switching maps the index back to an entry, stores it and logs the switch
 * through statisticsManager. Tab titles and an error message come from companion arrays, decoded
 * once when the companion is initialized from length-prefixed chunks.
 */
package compose.views.settings

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.TabSwitch
import compose.components.TabSwitchItemTitleImpl
import compose.components.DefaultTabSwitchContentPadding
import compose.components.form.HighlightedFormField
import org.xnap.commons.i18n.I18n
import unnamed.APP_HORIZONTAL_PADDING

internal class SettingsContent(
    private val i18n: I18n,
    private val highlightedFormFieldState: MutableState<HighlightedFormField?>,
    private val loginCanceledState: MutableState<Boolean>,
    private val accountManager: AccountManager,
    private val updates: UpdateInfo,
    private val statisticsManager: StatisticsManager,
    private val toolsExpandedState: MutableState<Boolean>,
    private val proxyExpandedState: MutableState<Boolean>,
    private val selectedTabState: MutableState<SettingsTabs>
) {

    @Composable
    operator fun invoke() {
        // Item order must match SettingsTabs ordinals, because selectedTabIndex and onSwitch both
        // translate between list position and enum ordinal.
        TabSwitch(
            items = listOf(
                TabSwitchItemTitleImpl(
                    title = i18n.tr(decodedStrings[2]),
                    content = { SettingsComposable(
                        highlightedFormFieldState = highlightedFormFieldState,
                        loginCanceledState = loginCanceledState,
                        accountManager = accountManager,
                        updates = updates,
                        statisticsManager = statisticsManager,
                        toolsExpandedState = toolsExpandedState,
                        proxyExpandedState = proxyExpandedState
                    )() }
                ),
                TabSwitchItemTitleImpl(
                    title = i18n.tr(decodedStrings[0]),
                    contentPadding = PaddingValues(
                        start = APP_HORIZONTAL_PADDING,
                        top = DefaultTabSwitchContentPadding.calculateTopPadding(),
                        end = APP_HORIZONTAL_PADDING,
                        bottom = DefaultTabSwitchContentPadding.calculateBottomPadding()
                    ),
                    content = {
                        SettingsContentLambda(
                            updates = updates,
                            i18n = i18n,
                            statisticsManager = statisticsManager
                        )()
                    }
                )
            ),
            selectedTabIndex = selectedTabState.value.ordinal,
            onSwitch = { selectedTab, generator ->
                for (tab in SettingsTabs.values()) {
                    // An index with no matching ordinal falls through the loop to the
                    // NoSuchElementException below.
                    if (tab.ordinal == selectedTab) {
                        // The selection is stored before logging, so it stays set even if the
                        // logging call throws.
                        selectedTabState.value = tab
                        // Logged under Fus.Counters.UI.selfSettings, with the generator and index
                        // captured in SettingsTabLambda and passed as a function reference.
                        statisticsManager.logger.logVararg(
                            Fus.Counters.UI.selfSettings,
                            SettingsTabLambda(generator, selectedTab)::invoke
                        )
                        // Leaves only the onSwitch lambda; without this labelled return the loop
                        // would keep scanning and then reach the throw.
                        return@TabSwitch
                    }
                }
                throw NoSuchElementException(decodedStrings2[0])
            }
        )
    }

    companion object {
        /**
         * Source for the first part of decodedStrings: an initial 5-character chunk, then after
         * each chunk one character whose code gives the next chunk's length.
         */
        private val sourceString: String = ""
        /**
         * Read after the first part is used up, starting with an 8-character chunk and decoded
         * with key 63.
         */
        private val sourceStringPart2: String = ""
        /**
         * Source for decodedStrings2, whose first chunk is 49 characters, with later chunks
         * length-prefixed the same way.
         */
        private val sourceString2: String = ""

        // Encoded strings are stored as length-prefixed chunks; the second part uses its own key
        private val decodedStrings: Array<String> = run {
            val output = Array(4) { "" }
            var outputIndex = 0
            var source = sourceString
            var key = 15
            var count = 5
            var inSecondPart = false
            // Starts at -1 because each pass pre-increments i past the length character.
            var i = -1
            while (true) {
                i++
                output[outputIndex++] = source.substring(i, minOf(i + count, source.length)).toXorChars().decodeString(key)
                // After the first chunk i is 5, pointing at the length character whose code
                // becomes the next count.
                i += count
                if (i < source.length) {
                    count = source[i].code
                } else if (!inSecondPart) {
                    inSecondPart = true
                    source = sourceStringPart2
                    key = 63
                    count = 8
                    i = -1
                } else {
                    break
                }
            }
            output
        }
        /**
         * Same chunk walk as decodedStrings, over one source with key 124 and a first length of
         * 49, filling two slots.
         */
        private val decodedStrings2: Array<String> = run {
            val output = Array(2) { "" }
            var outputIndex = 0
            var count = 49
            var i = -1
            while (true) {
                i++
                output[outputIndex++] = sourceString2.substring(i, minOf(i + count, sourceString2.length)).toXorChars2().decodeString2(124)
                i += count
                // Stops once a chunk reaches the end, so no trailing length character is needed.
                if (i >= sourceString2.length) {
                    break
                }
                count = sourceString2[i].code
            }
            output
        }
        /**
         * Only a single-character chunk gets an extra xor with 31 before the per-position
         * decoding.
         */
        private fun String.toXorChars(): CharArray =
            toCharArray().run {
                if (size == 1) {
                    this[0] = (this[0].code xor 31).toChar()
                }
                this
            }
        /**
         * Each character is xored with the key combined with a mask chosen by index modulo 7; for
         * example, index 9 with key 15 uses 15 xor 68 = 75.
         */
        private fun CharArray.decodeString(indexMask: Int): String {
            for (index in indices) {
                val c = get(index)
                val nextMask = when (index % 7) {
                    0 -> 25
                    1 -> 16
                    2 -> 68
                    3 -> 33
                    4 -> 89
                    5 -> 50
                    else -> 31
                }
                set(index, (c.code xor (indexMask xor nextMask)).toChar())
            }
            // Interning returns the pooled instance, so equal decoded strings share one object.
            return String(this).intern()
        }
        /**
         * Same scheme as toXorChars, except that a single character is xored with 28.
         */
        private fun String.toXorChars2(): CharArray =
            toCharArray().run {
                if (size == 1) {
                    this[0] = (this[0].code xor 28).toChar()
                }
                this
            }
        /**
         * Same per-position scheme with its own mask table; with key 124 the first character uses
         * 124 xor 60 = 64.
         */
        private fun CharArray.decodeString2(indexMask: Int): String {
            for (index in indices) {
                val c = get(index)
                val nextMask = when (index % 7) {
                    0 -> 60
                    1 -> 1
                    2 -> 16
                    3 -> 111
                    4 -> 30
                    5 -> 105
                    else -> 28
                }
                set(index, (c.code xor (indexMask xor nextMask)).toChar())
            }
            return String(this).intern()
        }
    }
}
