/*
 * Wraps any content in a hover tooltip whose clicks can copy text to the system clipboard through
 * the OS integration taken from a composition local. CopyToClipboard builds a scope exposing copy
 * and places its content inside CopyTooltip, and the two button overloads put an IconButton in
 * that scope that copies on click. CopyTooltip keeps hover bounds, visibility and enablement in
 * remembered state, shows a popup after a delay, and swaps its label to a second text when a press
 * is seen. The pointer helpers at the bottom feed those handlers, and the tooltip labels come from
 * an array filled when the file's top-level values are initialized.
 */
@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)

package components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.TooltipPlacement
import androidx.compose.foundation.layout.Box
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerIconDefaults
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.changedToDown
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import compose.components.decorations.rememberResettableState
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import jewel.IconButton
import jewel.getUnit
import jewel.icons.Icon
import jewel.icons.icon.Copy
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Strings are kept encoded and decoded once when the file is loaded.
private val strings: Array<String?> = decodeStrings()

/**
 * Shared default for the size parameter of both button overloads.
 */
val COPY_BUTTON_SIZE: Dp = 2.25.getUnit()

@Composable
fun CopyToClipboard(
    enabled: Boolean = true,
    content: @Composable CopyToClipboardScope.() -> Unit
) {
    val osIntegration = LocalOsIntegration.current
    // The scope is remembered without a key, so it keeps the osIntegration captured on first
    // composition even if LocalOsIntegration later provides another value.
    val scope = remember {
        object : CopyToClipboardScope {
            override fun copy(text: String) {
                osIntegration.setToClipboard(text)
            }

        }
    }
    // enabled only reaches the tooltip; copy itself stays callable from content whatever its
    // value.
    CopyTooltip(
        enabled = enabled
    ) {
        with(scope) {
            content()
        }
    }
}

@Composable
fun CopyToClipboardButton(
    contentDescription: String,
    imageSize: Dp = 2.getUnit(),
    size: Dp = COPY_BUTTON_SIZE,
    tint: Color = LocalContentColor.current.copy(alpha = LocalContentAlpha.current),
    textProvider: () -> String
) {
    CopyToClipboard {
        // textProvider is called at click time, so the copied text is whatever it returns at that
        // moment rather than at composition.
        IconButton(
            icon = Icon.Copy,
            size = imageSize,
            hotspot = size,
            contentDescription = contentDescription,
            onClick = { copy(textProvider()) },
            tint = tint,
            modifier = Modifier.pointerHoverIcon(PointerIconDefaults.Hand)
        )
    }
}

/**
 * Wraps the fixed string in a provider lambda and delegates to the overload above.
 */
@Composable
fun CopyToClipboardButton(
    textToCopy: String,
    contentDescription: String,
    imageSize: Dp = 2.getUnit(),
    size: Dp = COPY_BUTTON_SIZE,
    tint: Color = LocalContentColor.current.copy(alpha = LocalContentAlpha.current),
) = CopyToClipboardButton(
    imageSize = imageSize,
    size = size,
    tint = tint,
    contentDescription = contentDescription,
    textProvider = { textToCopy }
)

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun CopyTooltip(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    delayMillis: Int = 500,
    placement: TooltipPlacement = TooltipPlacement.CursorPoint(
        offset = DpOffset(x = 0.dp, y = 16.dp)
    ),
    content: @Composable () -> Unit
) {
    val i18n = LocalI18n.current
    val tooltipText = i18n.tr(strings[1])
    val copiedTooltipText = i18n.tr(strings[5])
    // Starts as the hover label and is switched to the copied label by detectDown; hide and
    // disable put it back, so the copied label lasts only until the pointer leaves or the tooltip
    // is disabled.
    var tooltipState by rememberResettableState(tooltipText)

    var bounds by remember { mutableStateOf(Rect.Zero) }
    var cursorPosition by remember { mutableStateOf(Offset.Zero) }
    var isVisible by remember { mutableStateOf(false) }
    // Lags behind the enabled parameter: the LaunchedEffect below turns it on only after
    // delayMillis, but turns it off at once.
    var isEnabled by remember { mutableStateOf(enabled) }
    val coroutineScope = rememberCoroutineScope()
    // Holding the jobs lets each start cancel the pending one, so repeated enters or toggles leave
    // at most one delay running per job.
    var showingJob: Job? by remember { mutableStateOf(null) }
    var enablingJob: Job? by remember { mutableStateOf(null) }

    // Restarts the show delay, e.g. 500 ms with the default before isVisible becomes true.
    fun startShowing() {
        showingJob?.cancel()
        showingJob = coroutineScope.launch {
            delay(delayMillis.toLong())
            isVisible = true
        }
    }

    // Cancelling the pending show stops a show scheduled by Enter from firing after the pointer
    // has left.
    fun hide() {
        showingJob?.cancel()
        isVisible = false
        tooltipState = tooltipText
    }

    fun enable() {
        enablingJob?.cancel()
        enablingJob = coroutineScope.launch {
            delay(delayMillis.toLong())
            isEnabled = true
        }
    }

    fun disable() {
        enablingJob?.cancel()
        isEnabled = false
        tooltipState = tooltipText
    }

    // bounds are window coordinates from onGloballyPositioned, so the Box handlers add
    // bounds.topLeft to the event's local position before calling this.
    fun hideIfNotHovered(position: Offset) {
        if (!bounds.contains(position)) {
            hide()
        }
    }

    Box(
        modifier = modifier.onGloballyPositioned { coordinates ->
            bounds = coordinates.boundsInWindow()
        }.onPointerEvent(PointerEventType.Enter) {
            startShowing()
        }.onPointerEvent(PointerEventType.Move) { event ->
            hideIfNotHovered(bounds.topLeft + event.getPosition())
        }.onPointerEvent(PointerEventType.Exit) { event ->
            hideIfNotHovered(bounds.topLeft + event.getPosition())
        }.pointerInput(Unit) {
            // detectDown reads the Initial pass, so it sees a press before the child button
            // handles it, and since it consumes nothing the click still copies.
            detectDown {
                tooltipState = copiedTooltipText
            }
        },
        contentAlignment = Alignment.TopStart
    ) {
        content()
        // The popup exists only while both the delayed hover flag and the delayed enable flag are
        // set.
        if (isVisible && isEnabled) {
            // onDismissRequest only clears isVisible and leaves tooltipState as it is.
            Popup(
                popupPositionProvider = placement.positionProvider(cursorPosition),
                onDismissRequest = {
                    isVisible = false
                }
            ) {
                Text(
                    text = tooltipState,
                    modifier = Modifier.pointerInput(Unit) {
                        // Every pointer event over the popup text updates cursorPosition, which
                        // feeds the position provider, and may hide the tooltip.
                        awaitPointerEventScope {
                            while (true) {
                                cursorPosition = awaitPointerEvent().getPosition()
                                hideIfNotHovered(cursorPosition)
                            }
                        }
                    }
                )
            }
        }
    }

    // Keyed on enabled, so it reruns on each change; comparing with isEnabled skips the initial
    // run when both already agree.
    LaunchedEffect(enabled) {
        if (isEnabled != enabled) {
            if (enabled) {
                enable()
            } else {
                disable()
            }
        }
    }
}

/**
 * Uses the first change only; first throws NoSuchElementException if the event carries no changes.
 */
internal fun PointerEvent.getPosition(): Offset {
    return changes.first().position
}

/**
 * pointerInput is keyed on eventType, pass and onEvent, so a new lambda instance restarts the
 * loop; events of other types are read and ignored, not consumed.
 */
internal fun Modifier.onPointerEvent(
    eventType: PointerEventType,
    pass: PointerEventPass = PointerEventPass.Main,
    onEvent: AwaitPointerEventScope.(event: PointerEvent) -> Unit
): Modifier = pointerInput(eventType, pass, onEvent) {
    awaitPointerEventScope {
        while (true) {
            val event = awaitPointerEvent(pass)
            if (event.type == eventType) {
                onEvent(event)
            }
        }
    }
}

/**
 * Loops forever, opening a fresh awaitPointerEventScope per event; onDown gets the position of the
 * first change that went from up to down and is skipped when none did.
 */
internal suspend fun PointerInputScope.detectDown(onDown: (Offset) -> Unit) {
    while (true) {
        awaitPointerEventScope {
            val event: PointerEvent = awaitPointerEvent(PointerEventPass.Initial)
            val down: PointerInputChange? =
                event.changes.firstOrNull { p: PointerInputChange -> p.changedToDown() }
            down?.let { d: PointerInputChange ->
                onDown(d.position)
            }
        }
    }
}

// Reads length-prefixed chunks from two encoded blocks, each with its own key.
private fun decodeStrings(): Array<String?> {
    // Room for 24 entries; slots never reached keep their initial value.
    val result = Array<String?>(24) { "" }
    var count = 0
    var data = ""
    var length = data.length
    var chunkLength = 12
    // index starts at -1 because each pass increments it first; with chunkLength 12, chars 0 to 11
    // are read, index becomes 12, data[12] gives the next chunk's length, and reading resumes at
    // 13.
    var index = -1
    var key = 118
    var lastBlock = false
    while (true) {
        index++
        result[count++] = decode(key, data.substring(index, minOf(index + chunkLength, data.length)))
        index += chunkLength
        if (index < length) {
            chunkLength = data[index].code
        } else if (lastBlock) {
            return result
        } else {
            data = ""
            length = data.length
            chunkLength = 74
            index = -1
            key = 66
            lastBlock = true
        }
    }
}

private fun decode(key: Int, text: String): String {
    val chars = text.toCharArray()
    // A one-character chunk gets an extra xor with 3 before the main loop.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 3).toChar()
    }
    for (i in chars.indices) {
        // The mask repeats every seven positions; e.g. i = 8 gives 8 % 7 = 1 and mask 102, so that
        // char is xored with key xor 102.
        val mask = when (i % 7) {
            0 -> 72
            1 -> 102
            2 -> 125
            3 -> 127
            4 -> 22
            5 -> 83
            else -> 3
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    // intern returns the pooled instance, so equal decoded strings share one object.
    return String(chars).intern()
}
