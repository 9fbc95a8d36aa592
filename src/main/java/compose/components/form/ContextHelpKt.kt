package compose.components.form

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.ContentAlpha
import androidx.compose.material.DropdownMenu
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import compose.components.decorations.keyboardActions
import jewel.IconButton
import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.ContextHelp
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

val ContextHelpSize = 3.unit
val ContextHelpImageSize = 2.unit

/**
 * Question mark that opens a tooltip with static text content.
 * [helpContent] acts as designated content for the tooltip. Use [Text] to
 * display text.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Suppress("UNUSED")
@Composable
fun ContextHelp(
    contentDescription: String,
    modifier: Modifier = Modifier,
    helpContent: @Composable () -> Unit
) {
    var expanded by remember { mutableStateOf(false) }

    ContextHelp(
        expanded = expanded,
        onOpenRequest = { expanded = true },
        onDismissRequest = { expanded = false },
        tooltip = helpContent,
        modifier = modifier,
    ) {
        IconButton(
            icon = Icon.ContextHelp,
            size = ContextHelpImageSize,
            hotspot = ContextHelpSize,
            contentDescription = contentDescription,
            onClick = { expanded = true },
        )
    }
}

/**
 * Shows [anchor] and opens a tooltip while the pointer hovers over it.
 * [tooltip] acts as designated content for the tooltip. Use [Text] to
 * display text.
 *
 * @param expanded Controls whether the menu is expanded
 * @param onOpenRequest Called when the menu should be expanded
 * @param onDismissRequest Called when the menu should be collapsed
 * @param tooltip The content of the tooltip
 * @param offset Offset of the menu, defaults to (0, 0.5 units)
 * @param textStyle The text style
 * @param anchor The anchor displayed to the user
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun ContextHelp(
    expanded: Boolean,
    onOpenRequest: () -> Unit,
    onDismissRequest: () -> Unit,
    tooltip: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    offset: DpOffset = DpOffset(0.dp, 0.5.unit),
    textStyle: TextStyle = MaterialTheme.typography.body2,
    anchor: @Composable () -> Unit,
) {
    val scope = rememberCoroutineScope()
    var job: Job? = null

    Box {
        Box(
            modifier = Modifier.pointerMoveFilter(
                onExit = {
                    job = scope.launch { delayOnDismissRequest(onDismissRequest) }
                    false // event is not consumed
                },
                onEnter = {
                    job?.cancel()
                    onOpenRequest()
                    false
                }
            )
        ) {
            anchor()
        }
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = onDismissRequest,
            modifier = modifier
                .padding(horizontal = 1.unit)
                .widthIn(max = 308.dp)
                .keyboardActions(onEscape = onDismissRequest),
            offset = offset
        ) {
            Box(modifier = Modifier.pointerMoveFilter(
                onExit = {
                    job = scope.launch { delayOnDismissRequest(onDismissRequest) }
                    false // event is not consumed
                },
                onEnter = {
                    job?.cancel()
                    onOpenRequest()
                    false
                }
            )
            ) {
                CompositionLocalProvider(
                    LocalTextStyle provides textStyle,
                    LocalContentColor provides MaterialTheme.colors.onSurface,
                    LocalContentAlpha provides ContentAlpha.high,
                    content = tooltip,
                )
            }
        }
    }
}

internal suspend fun delayOnDismissRequest(onDismissRequest: () -> Unit) {
    delay(400)
    onDismissRequest()
}
