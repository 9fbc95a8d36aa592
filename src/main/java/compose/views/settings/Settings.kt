/*
 * Builds the settings screen: it reads statistics, account, navigation and translation services
 * from composition locals, holds the selected tab, the highlighted field, the expandable sections
 * and the login-canceled flag as Compose state, and passes them into SettingsContent, which builds
 * the body. The footer text comes from metaTexts, which are decoded once when the file's top-level
 * values are first initialized. When navigateBackOnLogin is set, the screen also listens to login
 * events for as long as it stays composed.
 */
package compose.views.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.accounts.jba
import com.jetbrains.toolbox.demo.localAccountManager
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.demo.localStatisticsManager

import components.layout.View
import components.layout.ViewDelimiterDefaultPadding
import components.layout.ViewDelimiter

import compose.components.Link
import compose.components.decorations.SecondaryText
import compose.components.form.FormFields
import compose.components.form.HighlightedFormField

import jewel.unit

import navigation.localNavigator

import unnamed.APP_HORIZONTAL_PADDING

@Composable
fun Settings(
    updates: UpdateInfo,
    selectedTab: SettingsTabs = SettingsTabs.Settings,
    highlightedField: FormFields = FormFields.None,
    navigateBackOnLogin: Boolean = false
) {
    val statisticsManager = localStatisticsManager.current
    val accountManager = localAccountManager.current
    val navigator = localNavigator.current
    val i18n = localI18n.current

    // Keyed on the navigator's current entry and on selectedTab, so navigating or passing a
    // different tab discards any tab the user picked and starts again from selectedTab.
    val selectedTabState = remember(navigator.current.collectAsState().value, selectedTab) { mutableStateOf(selectedTab) }
    // Not keyed, so only the first highlightedField reaches this state; later arguments do not
    // replace it.
    val highlightedFormFieldState = remember { mutableStateOf<HighlightedFormField?>(HighlightedFormField(highlightedField)) }

    val shellScriptsExpanded = rememberExpandable(highlightedField == FormFields.ShellScripts)
    val proxyExpanded = rememberExpandable(highlightedField == FormFields.Proxy)

    val loginCanceledState = remember { mutableStateOf(false) }

    // The collector is started only in this mode; keyed on Unit, it keeps running until the screen
    // leaves composition, which cancels it.
    if (navigateBackOnLogin) {
        LaunchedEffect(Unit) {
            accountManager.jba.authEvent.collect(LoginEventCollector(navigator, loginCanceledState))
        }
    }

    // Content padding is zero and scrolling is off here, so SettingsContent handles its own layout
    // inside the full-size column.
    View(contentPaddings = PaddingValues(0.unit), contentScrollable = false, footerContent = {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // The trailing space keeps the translated lead-in text apart from the link that
                // follows it on the same row.
                SecondaryText(i18n.tr(metaTexts[8]) + " ")
                // ThirdPartySoftwareClick returns a function, which is built and invoked on every
                // click.
                Link(i18n.tr(metaTexts[11]), onClick = {
                    ThirdPartySoftwareClick(statisticsManager, navigator)()
                }, style = MaterialTheme.typography.body2)
            }
            Row(
                modifier = Modifier.padding(top = 0.5.unit),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // This line is not passed through i18n: the build year sits between two decoded
                // meta texts as it is.
                SecondaryText("${metaTexts[0]}${Build.buildYear}${metaTexts[14]}")
            }
        }
    }, content = {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // SettingsContent also returns a function, which is invoked right away to emit the
            // settings body.
            SettingsContent(
                i18n,
                highlightedFormFieldState,
                loginCanceledState,
                accountManager,
                updates,
                statisticsManager,
                shellScriptsExpanded,
                proxyExpanded,
                selectedTabState
            )()
        }
    })
}

// A highlighted section starts expanded; otherwise the expanded flag survives recreation
@Composable
private fun rememberExpandable(expanded: Boolean): MutableState<Boolean> =
    if (expanded) remember { mutableStateOf(true) } else rememberSaveable { mutableStateOf(false) }

@Composable
internal fun AccountDelimiter() {
    // Uses the app's horizontal padding on both sides but keeps the default delimiter's top and
    // bottom padding.
    ViewDelimiter(
        PaddingValues(
            start = APP_HORIZONTAL_PADDING,
            top = ViewDelimiterDefaultPadding.calculateTopPadding(),
            end = APP_HORIZONTAL_PADDING,
            bottom = ViewDelimiterDefaultPadding.calculateBottomPadding()
        )
    )
}

// Texts of the meta section, stored encoded and decoded once
private val metaTexts: Array<String> = decodeMetaTexts()

/**
 * Reads two encoded sources in turn, each with its own seed and first-chunk length. The first
 * chunk of a source has no prefix, and each later chunk is preceded by one character whose code is
 * that chunk's length. All chunks from both sources fill a fixed 15-slot array in order. Slots
 * that are never written keep their empty initial value, so the unchecked cast finds no nulls.
 */
private fun decodeMetaTexts(): Array<String> {
    val texts = Array<String?>(15) { "" }
    var count = 0
    var data = ""
    var length = data.length
    var chunkLength = '\u0011'.code
    var index = -1
    var seed = 38
    var lastPart = false
    while (true) {
        // The pre-increment moves past the length character just read; starting from -1, the first
        // chunk begins at 0.
        index++
        texts[count++] = decodeText(seed, textChars(data.substring(index, minOf(index + chunkLength, data.length))))
        index += chunkLength
        if (index < length) {
            chunkLength = data[index].code
            continue
        }
        // The first time the source runs out, the loop switches to the second source; the second
        // time, it stops.
        if (lastPart) {
            break
        }
        data = ""
        length = data.length
        chunkLength = '\u001b'.code
        index = -1
        seed = 44
        lastPart = true
    }
    @Suppress("UNCHECKED_CAST")
    return texts as Array<String>
}

private fun textChars(text: String): CharArray {
    val chars = text.toCharArray()
    // Only one-character chunks get this extra XOR, applied before the shared decoding step.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x1b).toChar()
    }
    return chars
}

private fun decodeText(seed: Int, chars: CharArray): String {
    for (i in chars.indices) {
        // The key cycles by position, so position 8 uses the same key as position 1, because 8 % 7
        // = 1.
        val key = when (i % 7) {
            0 -> 110
            1 -> 125
            2 -> 96
            3 -> 5
            4 -> 106
            5 -> 9
            else -> 27
        }
        chars[i] = (chars[i].code xor (seed xor key)).toChar()
    }
    // Interning makes equal decoded texts share a single String instance.
    return String(chars).intern()
}
