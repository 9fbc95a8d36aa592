/*
 * Renders the account section of a settings screen, which switches between an anonymous prompt, a
 * login-in-progress panel, a troubleshooting panel and the signed-in account, plus a separate card
 * for an enterprise account. AccountCard collects the accounts, authState and activeAccount flows
 * of accountManager.jba and picks one panel to show from their values. An AccordionSwitch flips to
 * TroubleshootingCard while a saveable flag is set. That card lets the user copy jba.loginUrl by
 * clicking annotated text, or paste a token that is passed to jba.loginWithToken. Display texts
 * come from small string tables that are decoded the first time each table object is used.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIconDefaults
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.buildAnnotatedString

import com.jetbrains.toolbox.accounts.ToolboxEnterpriseAccount
import com.jetbrains.toolbox.accounts.jba
import com.jetbrains.toolbox.demo.localAccountManager
import com.jetbrains.toolbox.demo.localEnterpriseConfigManager
import com.jetbrains.toolbox.demo.localI18n
import com.jetbrains.toolbox.demo.localStatisticsManager

import compose.components.Avatar
import compose.components.Link
import compose.components.Loader
import compose.components.decorations.FadeInOut
import compose.components.decorations.SecondaryText
import compose.components.form.DescriptionEntry
import compose.components.form.Field
import compose.components.form.LabelEntry
import compose.components.form.DefaultFieldPaddings
import compose.components.layout.AccordionSwitch
import compose.components.layout.Card

import jewel.Button
import jewel.ImageFromDataUrl
import jewel.Input
import jewel.unit

import unnamed.LINK_HOVER_COLOR

/**
 * One run of packed chunks: firstLength is the length of the first chunk in text, and key is XORed
 * into every character of every chunk in this run.
 */
private class EncodedSegment(val text: String, val firstLength: Int, val key: Int)

/**
 * Decodes a table of XOR-masked strings. Each segment holds chunks; every chunk after the
 * first one is preceded by a character holding its length.
 */
private fun decodeStrings(
    size: Int,
    segments: List<EncodedSegment>,
    singleCharMask: Int,
    mask: (Int) -> Int
): Array<String> {
    /**
     * Slots that no chunk reaches keep their initial value. index runs across all segments, so the
     * total number of chunks must not exceed size, or the write throws
     * ArrayIndexOutOfBoundsException.
     */
    val result = Array<String?>(size) { "" }
    var index = 0
    for (segment in segments) {
        val encoded = segment.text
        var start = 0
        var length = segment.firstLength
        while (true) {
            // minOf clamps the end, so a length that runs past the text takes only what is left
            // instead of throwing.
            val chars = encoded.substring(start, minOf(start + length, encoded.length)).toCharArray()
            // A one-character chunk gets an extra XOR with singleCharMask before the per-position
            // masking below.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor singleCharMask).toChar()
            }
            for (position in chars.indices) {
                // The position restarts at 0 for each chunk, so mask(position) repeats every 7
                // characters. For example, in AccountCardStrings the first character of a chunk is
                // XORed with 36 xor 24, which is 60.
                chars[position] = (chars[position].code xor (segment.key xor mask(position))).toChar()
            }
            // Interning makes equal decoded strings share one instance.
            result[index++] = String(chars).intern()
            // After a chunk, the next character is the length of the following chunk, and it is
            // skipped. For example, with firstLength 3 the chunk is [0,3), text[3] gives the next
            // length, and that chunk starts at 4.
            start += length
            if (start >= encoded.length) break
            length = encoded[start].code
            start++
        }
    }
    /**
     * Every slot was filled with a non-null String, so this unchecked cast does not fail.
     */
    @Suppress("UNCHECKED_CAST")
    return result as Array<String>
}

/**
 * The object initializer runs on first access, so the table is decoded once. It has 14 slots from
 * two segments, with a mask that cycles over 7 positions (position 8 uses the same value as
 * position 1, 17).
 */
private object AccountCardStrings {
    val values: Array<String> = decodeStrings(
        14,
        listOf(EncodedSegment("", 33, 36), EncodedSegment("", 9, 9)),
        8
    ) { position ->
        when (position % 7) {
            0 -> 24
            1 -> 17
            2 -> 42
            3 -> 120
            4 -> 108
            5 -> 14
            else -> 8
        }
    }
}

/**
 * Eight slots from two segments with keys 18 and 64. Single-character chunks are also XORed with
 * 0x30.
 */
private object AnonymousCardRowStrings {
    val values: Array<String> = decodeStrings(
        8,
        listOf(EncodedSegment("", 50, 18), EncodedSegment("", 11, 64)),
        0x30
    ) { position ->
        when (position % 7) {
            0 -> 63
            1 -> 14
            2 -> 9
            3 -> 9
            4 -> 75
            5 -> 90
            else -> 48
        }
    }
}

/**
 * Eight slots from two segments with keys 123 and 58. Single-character chunks are also XORed with
 * 0x3e.
 */
private object AuthenticatingCardRowStrings {
    val values: Array<String> = decodeStrings(
        8,
        listOf(EncodedSegment("", 41, 123), EncodedSegment("", 50, 58)),
        0x3e
    ) { position ->
        when (position % 7) {
            0 -> 100
            1 -> 112
            2 -> 125
            3 -> 42
            4 -> 88
            5 -> 66
            else -> 62
        }
    }
}

/**
 * Two slots decoded from a single segment with key 88.
 */
private object TroubleshootingInputStrings {
    val values: Array<String> = decodeStrings(
        2,
        listOf(EncodedSegment("", 19, 88)),
        0x35
    ) { position ->
        when (position % 7) {
            0 -> 108
            1 -> 126
            2 -> 105
            3 -> 123
            4 -> 31
            5 -> 34
            else -> 53
        }
    }
}

/**
 * Ten slots from two segments with keys 43 and 85. Single-character chunks are also XORed with 6.
 */
private object EnterpriseDescriptionStrings {
    val values: Array<String> = decodeStrings(
        10,
        listOf(EncodedSegment("", 56, 43), EncodedSegment("", 28, 85)),
        6
    ) { position ->
        when (position % 7) {
            0 -> 25
            1 -> 120
            2 -> 91
            3 -> 107
            4 -> 96
            5 -> 90
            else -> 6
        }
    }
}

/**
 * Four slots from two segments with keys 50 and 65. Single-character chunks are also XORed with
 * 0x10.
 */
private object EnterpriseActionStrings {
    val values: Array<String> = decodeStrings(
        4,
        listOf(EncodedSegment("", 6, 50), EncodedSegment("", 10, 65)),
        0x10
    ) { position ->
        when (position % 7) {
            0 -> 32
            1 -> 18
            2 -> 8
            3 -> 85
            4 -> 82
            5 -> 109
            else -> 16
        }
    }
}

/**
 * Shown by AccountCard when no login attempt is active and there is no active account. Its button
 * starts jba.login().
 */
@Composable
internal fun AnonymousCard() {
    val accountManager = localAccountManager.current
    val jba = accountManager.jba
    val statisticsManager = localStatisticsManager.current
    val layoutDirection = LocalLayoutDirection.current
    val i18n = localI18n.current

    // Top and bottom padding are zeroed. Start and end are resolved from DefaultFieldPaddings for
    // the current layout direction, so the sides swap correctly in right-to-left layouts.
    Field(
        paddings = PaddingValues(
            start = DefaultFieldPaddings.calculateStartPadding(layoutDirection),
            top = 0.unit,
            end = DefaultFieldPaddings.calculateEndPadding(layoutDirection),
            bottom = 0.unit
        ),
        description = {
            DescriptionEntry {
                Button(i18n.tr("Log in"), onClick = { jba.login() })
            }
        },
        input = {
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.heightIn(min = 3.unit)) {
                // The message key is slot 5 of the decoded table, passed through i18n.tr like the
                // literal labels.
                Text(i18n.tr(AnonymousCardRowStrings.values[5]))
            }
        }
    )
}

/**
 * @param onTroubleshootRequest Displays Troubleshooting card
 * @param onLoginCancel Cancels the login attempt
 */
@Composable
internal fun AuthenticatingCard(onTroubleshootRequest: () -> Unit, onLoginCancel: (() -> Unit)? = null) {
    // Shown by AccountCard while jba.authState is non-null.
    val accountManager = localAccountManager.current
    val jba = accountManager.jba
    val layoutDirection = LocalLayoutDirection.current
    val i18n = localI18n.current
    val statisticsManager = localStatisticsManager.current

    Field(
        paddings = PaddingValues(
            start = DefaultFieldPaddings.calculateStartPadding(layoutDirection),
            top = 0.unit,
            end = DefaultFieldPaddings.calculateEndPadding(layoutDirection),
            bottom = 0.unit
        ),
        description = {
            DescriptionEntry {
                Button(i18n.tr("Troubleshoot"), onClick = onTroubleshootRequest)
                // Cancel appears only when the caller supplies onLoginCancel. jba.cancelLogin()
                // runs before the caller is notified, so the caller sees the login already
                // cancelled.
                if (onLoginCancel != null) {
                    Button(i18n.tr("Cancel"), onClick = { jba.cancelLogin(); onLoginCancel() })
                }
            }
        },
        input = {
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.heightIn(min = 3.unit)) {
                // The loader text is slot 0 of the decoded table, translated.
                Loader(i18n.tr(AuthenticatingCardRowStrings.values[0]), textStyle = LocalTextStyle.current)
            }
        }
    )
}

/**
 * Maps a pointer position to a character offset through the last text layout and checks whether
 * any string annotation at that offset has the expected tag. It returns false while no layout
 * exists yet, for example before the first onTextLayout.
 */
internal fun copyButtonHovered(textLayoutResult: TextLayoutResult?, text: AnnotatedString, position: Offset): Boolean {
    val offset = textLayoutResult?.getOffsetForPosition(position) ?: return false
    return text.getStringAnnotations(offset, offset).firstOrNull { annotation ->
        annotation.tag == AccountCardStrings.values[11]
    } != null
}

@Composable
private fun TroubleshootingCard(onTroubleshootEnd: () -> Unit) {
    val accountManager = localAccountManager.current
    val jba = accountManager.jba
    val layoutDirection = LocalLayoutDirection.current
    val i18n = localI18n.current

    // The typed token survives configuration changes through rememberSaveable. The loader and
    // layout state are rebuilt from scratch.
    var textState by rememberSaveable { mutableStateOf("") }
    var loaderState by remember { mutableStateOf(false) }
    var layoutResult by remember { mutableStateOf<TextLayoutResult?>(null) }

    val linkColor = MaterialTheme.colors.secondary
    val linkHoverColor = LINK_HOVER_COLOR.current

    // color is read while troubleshootText is built, so assigning it from the pointer loop
    // recomposes the text with the new span colour.
    var color by remember { mutableStateOf(linkColor) }
    var cursor by remember { mutableStateOf(PointerIconDefaults.Default) }
    // After the first successful copy this stays false for as long as the card stays composed, so
    // later presses copy nothing.
    var copyButtonEnabledState by remember { mutableStateOf(true) }

    // The annotated part of the text acts as the copy link
    val troubleshootText = buildAnnotatedString {
        // The style and the annotation are both pushed before the first append and both popped
        // after it, so only that first segment is coloured and hit-testable. The space and the
        // trailing text stay plain.
        pushStyle(SpanStyle(color = color))
        pushStringAnnotation(tag = AccountCardStrings.values[3], annotation = AccountCardStrings.values[3])
        append(i18n.tr(AccountCardStrings.values[12]))
        pop()
        pop()
        append(" ")
        append(i18n.tr(AccountCardStrings.values[4]))
    }

    Field(
        paddings = PaddingValues(
            start = DefaultFieldPaddings.calculateStartPadding(layoutDirection),
            top = 0.unit,
            end = DefaultFieldPaddings.calculateEndPadding(layoutDirection),
            bottom = 0.unit
        ),
        label = {
            LabelEntry {
                val clipboardManager = LocalClipboardManager.current
                Text(
                    text = troubleshootText,
                    modifier = Modifier
                        .pointerHoverIcon(cursor)
                        .pointerInput(Unit) {
                            awaitPointerEventScope {
                                while (true) {
                                    // Every pointer event, including moves as well as presses,
                                    // updates the hover colour and cursor from the position of the
                                    // first change.
                                    val event = awaitPointerEvent()
                                    val hovered = copyButtonHovered(
                                        layoutResult,
                                        troubleshootText,
                                        event.changes.first().position
                                    )
                                    color = if (hovered) linkHoverColor else linkColor
                                    cursor = if (hovered) PointerIconDefaults.Hand else PointerIconDefaults.Default
                                    // A copy happens only on a press over the annotated span, and
                                    // only while copying is still enabled.
                                    if (hovered && copyButtonEnabledState && event.type == PointerEventType.Press) {
                                        copyButtonEnabledState = false
                                        clipboardManager.setText(AnnotatedString(jba.loginUrl))
                                    }
                                }
                            }
                        },
                    onTextLayout = { result -> layoutResult = result }
                )
            }
        },
        description = {
            DescriptionEntry {
                // Cancel clears the loader and calls onTroubleshootEnd. In AccountCard that clears
                // troubleshootingState and expands the accordion back to the login panels.
                Button(i18n.tr("Cancel"), onClick = {
                    loaderState = false
                    onTroubleshootEnd()
                })
            }
        },
        input = {
            var errorState by rememberSaveable { mutableStateOf(false) }
            Input(
                value = textState,
                modifier = Modifier.width(TextFieldDefaults.MinWidth),
                onChange = { text ->
                    textState = text
                    errorState = false
                    loaderState = true
                    if (jba.loginWithToken(text)) {
                        onTroubleshootEnd()
                    } else {
                        errorState = true
                    }
                    loaderState = false
                },
                placeholder = i18n.tr(TroubleshootingInputStrings.values[0]),
                isError = errorState
            )
            FadeInOut(
                visible = loaderState,
                modifier = Modifier.offset(x = 1.unit).fillMaxHeight().align(Alignment.CenterVertically)
            ) {
                CircularProgressIndicator()
            }
        }
    )
}

/**
 * @param onLoginCancel Cancels login attempt
 */
@Composable
fun AccountCard(modifier: Modifier = Modifier, cardModifier: Modifier = Modifier, onLoginCancel: (() -> Unit)? = null) {
    val accountManager = localAccountManager.current
    val jba = accountManager.jba
    val statisticsManager = localStatisticsManager.current
    val i18n = localI18n.current

    // collectAsState subscribes to each jba flow, so any new value recomposes the card.
    val accounts = jba.accounts.collectAsState().value
    val loginAttemptState by jba.authState.collectAsState()
    val activeAccount = jba.activeAccount.collectAsState().value

    // When true, the accordion collapses to the troubleshooting panel. It is set from
    // AuthenticatingCard and cleared by TroubleshootingCard.
    var troubleshootingState by rememberSaveable { mutableStateOf(false) }

    AccordionSwitch(
        modifier = modifier,
        expanded = !troubleshootingState,
        collapsedContent = {
            TroubleshootingCard(onTroubleshootEnd = { troubleshootingState = false })
        },
        expandedContent = {
            Box(modifier = Modifier.fillMaxWidth()) {
                // The three visibility conditions cover every case and never overlap: a non-null
                // authState means authenticating; otherwise a null activeAccount means anonymous,
                // and a non-null one shows the account. Inside the Box the panels overlap only
                // while fading.
                FadeInOut(visible = loginAttemptState != null) {
                    AuthenticatingCard(
                        onTroubleshootRequest = { troubleshootingState = true },
                        onLoginCancel = onLoginCancel
                    )
                }

                FadeInOut(visible = loginAttemptState == null && activeAccount == null) {
                    AnonymousCard()
                }

                FadeInOut(visible = loginAttemptState == null && activeAccount != null) {
                    AccountCardContent(activeAccount, cardModifier, i18n, jba, statisticsManager, accounts)
                }
            }
        }
    )
}

@Composable
fun EnterpriseAccountCard(primary: ToolboxEnterpriseAccount) {
    val i18n = localI18n.current
    val enterpriseConfigManager = localEnterpriseConfigManager.current
    // If no solid config is available, the function returns early and renders nothing, including
    // the dialog below.
    val config = enterpriseConfigManager.solidConfig.value ?: return
    // rememberSaveable keeps the leave-confirmation state across configuration changes.
    val tryingToLeave = rememberSaveable { mutableStateOf(false) }

    // The account id is used as the display name when fullName is empty. The same value feeds the
    // avatar.
    val fullName = primary.fullName.ifEmpty { primary.id }
    Card(
        name = fullName,
        description = {
            Column {
                primary.email?.let { email ->
                    SecondaryText(
                        text = email,
                        modifier = Modifier.padding(bottom = 1.unit)
                    )
                }
                Row {
                    // The logo and its spacer are added only when the config has a logo URL.
                    // Otherwise the company link starts at the row edge.
                    config.companyLogoUrl?.let { logoUrl ->
                        ImageFromDataUrl(
                            dataUrl = logoUrl,
                            contentDescription = EnterpriseDescriptionStrings.values[2],
                            modifier = Modifier.height(2.unit)
                        )
                        Spacer(modifier = Modifier.width(1.unit))
                    }
                    Link(
                        text = config.companyName,
                        url = config.tbeServerUrl,
                        style = MaterialTheme.typography.body2
                    )
                }
            }
        },
        icon = {
            Avatar(fullName)
        },
        action = {
            if (!enterpriseConfigManager.hasAdminLevelConfig)
                Button(
                    i18n.tr(EnterpriseActionStrings.values[0]),
                    onClick = { tryingToLeave.value = true }
                )
        }
    )

    // The dialog is composed after the card while the flag is set. Its dismiss callback clears the
    // flag, which removes the dialog.
    if (tryingToLeave.value) {
        LeavingEnterpriseDialog(primary) { tryingToLeave.value = false }
    }
}
