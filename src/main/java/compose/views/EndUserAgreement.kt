/*
 * Renders the end-user agreement screen: a weighted body fills the space above a footer, where a
 * checkbox holds the statistics choice and two buttons accept or decline. Accepting hands the
 * settings, the navigator and the checkbox state to the agreement manager. Declining runs a
 * handler built from the window, a coroutine scope and the statistics manager. Every text key
 * comes from the strings table. That table is filled once at file initialization: unpackStrings
 * splits each blob into chunks, toXorChars pre-masks single-char chunks, and decodeStrings unmasks
 * and interns each result.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.LayoutDirection

import com.jetbrains.toolbox.EndUserAgreementManager
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.demo.LocalApplicationWindow
import com.jetbrains.toolbox.demo.LocalEndUserAgreementManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalSettingsManager
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.i18n.tra
import com.jetbrains.toolbox.manager.StatisticsManager

import components.layout.ViewBody
import components.layout.ViewFooter
import components.layout.DefaultViewContentPaddings
import components.layout.DefaultViewFooterPaddings

import compose.navigation.Navigator

import jewel.Button
import jewel.Checkbox
import jewel.getUnit

import navigation.LocalNavigator

// Encoded string table: each blob is a run of chunks, every chunk after the first
// preceded by one char holding its length; each blob has its own key.
private val strings: Array<String> =
    Array<String?>(17) { "" }.also { table ->
        var index = unpackStrings("", 50, 127, table, 0)
        // Each call continues writing at the index the previous one returned, so the blobs fill
        // the table in order; requireNoNulls then turns the array into non-null Strings.
        index = unpackStrings("", 27, 26, table, index)
    }.requireNoNulls()

/**
 * Splits blob into chunks, writes each decoded chunk to out from start, and returns the next free
 * index. Example: firstLength 3 over "abc" + char(2) + "de" yields "abc", reads length 2 at
 * position 3, skips that char, yields "de" and returns start + 2.
 */
private fun unpackStrings(blob: String, firstLength: Int, key: Int, out: Array<String?>, start: Int): Int {
    var index = start
    var length = firstLength
    // Starts at -1 because each pass first steps past a length char; on the first pass this lands
    // on position 0.
    var pos = -1
    while (true) {
        pos++
        out[index++] = decodeStrings(key, toXorChars(blob.substring(pos, minOf(pos + length, blob.length))))
        pos += length
        if (pos >= blob.length) {
            return index
        }
        length = blob[pos].code
    }
}

private fun toXorChars(s: String): CharArray {
    val cs = s.toCharArray()
    // Only single-char chunks get this extra xor with 0xa before decodeStrings runs.
    if (cs.size == 1) {
        cs[0] = (cs[0].code xor 0xa).toChar()
    }
    return cs
}

@Composable
fun EndUserAgreement() {
    val itemsList = EndUserAgreementLambda1
    val localEndUserAgreement: EndUserAgreementManager = LocalEndUserAgreementManager.current
    val statistics: StatisticsManager = LocalStatisticsManager.current
    val settings: SettingsManager = LocalSettingsManager.current
    val appWindow = LocalApplicationWindow.current
    val navigator: Navigator = LocalNavigator.current
    val i18n = LocalI18n.current
    // This scope is tied to this composition and is handed to the decline handler.
    val coroutineScope = rememberCoroutineScope()
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Start and end padding are resolved for left-to-right whatever the actual direction, top
        // is zero units, and weight(1f) gives the body all the height the footer leaves.
        ViewBody(
            PaddingValues(
                start = DefaultViewContentPaddings.calculateStartPadding(LayoutDirection.Ltr),
                end = DefaultViewContentPaddings.calculateEndPadding(LayoutDirection.Ltr),
                top = getUnit(0),
                bottom = DefaultViewContentPaddings.calculateBottomPadding(),
            ),
            Modifier.weight(1f),
            false,
            itemsList,
        )
        ViewFooter(Modifier.padding(DefaultViewFooterPaddings)) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Seeded once from the stored setting; remember keeps later toggles across
                // recompositions, and the choice only leaves this screen when accept is clicked.
                var statsAllowed by
                    remember { mutableStateOf(settings.settings.value.statistics.enabled) }

                Checkbox(
                    i18n.tra(
                        strings[9],
                        Pair(strings[14], strings[4]),
                    ),
                    statsAllowed,
                    { statsAllowed = it },
                    Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(getUnit(2)))
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Passes the current checkbox state, not the stored setting, so an unsaved
                    // toggle takes effect on accept.
                    Button(
                        textContent = i18n.tr(strings[3]),
                        onClick = {
                            localEndUserAgreement.accept(settings, navigator, statsAllowed)
                        },
                        primary = true,
                    )
                    Spacer(Modifier.size(getUnit(1)))
                    // The decline handler is built afresh on each recomposition from the window,
                    // scope and statistics manager.
                    Button(
                        textContent = i18n.tr(strings[8]),
                        onClick = EndUserAgreementDecline(appWindow, coroutineScope, statistics),
                    )
                }
            }
        }
    }
}

private fun decodeStrings(i: Int, cs: CharArray): String {
    var i2 = 0
    val length = cs.size
    while (true) {
        if (length <= i2) {
            // Interning lets equal decoded texts share one instance.
            return String(cs).intern()
        }
        // The mask cycles with position modulo 7, so position 8 uses the same mask as position 1;
        // each char is replaced in place by its xor with key xor mask.
        val mask = when (i2 % 7) {
            0 -> 91
            1 -> 118
            2 -> 26
            3 -> 21
            4 -> 80
            5 -> 111
            else -> 10
        }
        cs[i2] = (cs[i2].code xor (i xor mask)).toChar()
        i2++
    }
}
