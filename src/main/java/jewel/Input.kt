package jewel

import androidx.compose.animation.core.animateIntOffsetAsState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.isAltPressed
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.pointer.PointerIconDefaults
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import compose.components.decorations.FadeInOut
import compose.components.decorations.defaultTween
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.BORDER_COLOR
import unnamed.INPUT_PLACEHOLDER_COLOR

/**
 * An input that keeps its text internally and reports changes through callbacks.
 *
 * @param value the initial text of the input
 * @param modifier the [Modifier] to be applied to this input
 * @param onInputEventDelay delay in milliseconds before [onInput] is called after an edit; `0` calls it at once.
 * Must not be negative.
 * @param onInput called with the new text while typing and when Enter is pressed, if it differs from [value]
 * @param onChange called with the new text when the input loses focus or Enter is pressed, if it differs from [value]
 * @param enabled controls the enabled state of this text field.  When `false`, this text field will
 * not be able to produce input events, be focused, or accept user input
 * @param readOnly controls the editable state of the text field. When `true`, the text field can not
 * be modified, however, a user can still focus it and move the caret inside of the text field.
 * A user can not modify any text in this state.
 * @param label the optional label that is shown inside the field and moved above it when the field
 * is focused or not empty
 * @param placeholder the optional placeholder that is shown while the input text is empty; when a label
 * is set, only while the field is focused
 * @param isError indicates if the text field's current value is in error. If set to true, the
 * label and bottom indicator will be displayed in error color.
 * @param textStyle the style to be applied to the input text.
 * @param visualTransformation The visual transformation filter for changing the visual
 * representation of the input. By default no visual transformation is applied.
 */
@Composable
fun Input(
    value: String,
    modifier: Modifier = Modifier,
    onInputEventDelay: Long = LocalOnInputEventDelay.current,
    onInput: ((String) -> Unit)? = null,
    onChange: ((String) -> Unit)? = null,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    label: String? = null,
    placeholder: String? = null,
    isError: Boolean = false,
    textStyle: TextStyle = MaterialTheme.typography.body1,
    visualTransformation: VisualTransformation = VisualTransformation.None,
) {
    require(onInputEventDelay >= 0) { strings[13] }
    val currentOnInput by rememberUpdatedState(onInput)
    val fireOnInputEvent = remember<(oldValue: String, newValue: String) -> Unit> {
        { oldValue, newValue ->
            if (oldValue != newValue) {
                currentOnInput?.invoke(newValue)
            }
        }
    }

    val currentOnChange by rememberUpdatedState(onChange)
    val fireOnChangeEvent = remember<(oldValue: String, newValue: String) -> Unit> {
        { oldValue, newValue ->
            if (oldValue != newValue) {
                currentOnChange?.invoke(newValue)
            }
        }
    }

    val localScope = rememberCoroutineScope()
    var job: Job? by remember { mutableStateOf(null) }
    val textFieldValueState = remember { mutableStateOf(TextFieldValue(value)) }

    jewel.Input(
        modifier = modifier
            .onFocusChanged { focusState ->
                if (!focusState.hasFocus) {
                    fireOnChangeEvent(value, textFieldValueState.value.text)
                }
            }
            .onKeyEvent { keyEvent ->
                val consumed =
                    keyEvent.key == Key.Enter &&
                            !keyEvent.isAltPressed && !keyEvent.isCtrlPressed && !keyEvent.isMetaPressed && !keyEvent.isShiftPressed

                if (consumed) {
                    fireOnChangeEvent(value, textFieldValueState.value.text)
                    job?.cancel()
                    fireOnInputEvent(value, textFieldValueState.value.text)
                }

                consumed
            },
        value = textFieldValueState.value,
        onValueChange = { newValue: TextFieldValue ->
            textFieldValueState.value = newValue

            if (onInputEventDelay == 0L) {
                fireOnInputEvent(value, newValue.text)
            } else {
                job?.cancel()
                job = localScope.launch {
                    delay(onInputEventDelay)
                    fireOnInputEvent(value, newValue.text)
                }
            }
        },
        enabled = enabled,
        readOnly = readOnly,
        label = label,
        placeholder = placeholder,
        isError = isError,
        textStyle = textStyle,
        visualTransformation = visualTransformation
    )
}

/**
 * A single-line input in which a [TextFieldValue] is shown and updated inside of the [onValueChange]
 * callback.
 *
 * @param value the input value to be shown in the text field
 * @param modifier the [Modifier] to be applied to this input
 * @param onValueChange the callback that is triggered with the updated value when it differs from [value]
 * @param enabled controls the enabled state of this text field.  When `false`, this text field will
 * not be able to produce input events, be focused, or accept user input
 * @param readOnly controls the editable state of the text field. When `true`, the text field can not
 * be modified, however, a user can still focus it and move the caret inside of the text field.
 * A user can not modify any text in this state.
 * @param label the optional label that is shown inside the field and moved above it when the field
 * is focused or not empty
 * @param placeholder the optional placeholder that is shown while the input text is empty; when a label
 * is set, only while the field is focused
 * @param isError indicates if the text field's current value is in error. If set to true, the
 * label and bottom indicator will be displayed in error color.
 * @param textStyle the style to be applied to the input text.
 * @param visualTransformation The visual transformation filter for changing the visual
 * representation of the input. By default no visual transformation is applied.
 */
@Composable
fun Input(
    value: TextFieldValue,
    modifier: Modifier = Modifier,
    onValueChange: (TextFieldValue) -> Unit,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    label: String? = null,
    placeholder: String? = null,
    isError: Boolean = false,
    textStyle: TextStyle = MaterialTheme.typography.body1,
    visualTransformation: VisualTransformation = VisualTransformation.None,
) {
    // value used for offsetting the text field in relation to the label
    val spacer = textStyle.fontSize.value / 2.4f

    // The label must be offset when either the Text Field has its focus set, or its value is not empty
    val interactionSource = remember { MutableInteractionSource() }
    val isFocused = interactionSource.collectIsFocusedAsState().value
    val labelTargetOffset = if (label != null && (value.text.isNotEmpty() || isFocused)) {
        IntOffset(0, -(textStyle.fontSize.value + spacer).toInt())
    } else {
        IntOffset.Zero
    }
    val labelOffset by animateIntOffsetAsState(labelTargetOffset, defaultTween())

    val colors = TextFieldDefaults.textFieldColors(
        textColor = MaterialTheme.colors.onSurface,
        placeholderColor = INPUT_PLACEHOLDER_COLOR.current,
        unfocusedIndicatorColor = BORDER_COLOR.current
    )

    val textColor by colors.textColor(enabled)
    val labelColor by colors.labelColor(enabled, isError, interactionSource)
    val placeholderColor by colors.placeholderColor(enabled)
    val indicatorColor by colors.indicatorColor(enabled, isError, interactionSource)

    BasicTextField(
        value = value,
        onValueChange = { newValue: TextFieldValue ->
            if (value != newValue) {
                onValueChange(newValue)
            }
        },
        enabled = enabled,
        readOnly = readOnly,
        textStyle = textStyle.copy(color = textColor),
        interactionSource = interactionSource,
        singleLine = true,
        visualTransformation = visualTransformation,
        cursorBrush = SolidColor(indicatorColor),
        modifier = modifier
            .pointerHoverIcon(PointerIconDefaults.Text)
            .padding(vertical = MAX_INDICATOR_WIDTH)
            .drawBehind {
                // indicator line
                val strokeWidth = (if (isFocused) MAX_INDICATOR_WIDTH else MIN_INDICATOR_WIDTH).toPx()

                val lineY = size.height + (strokeWidth / 2)

                drawLine(
                    color = indicatorColor,
                    start = Offset(x = 0f, y = lineY),
                    end = Offset(x = size.width, y = lineY),
                    strokeWidth = strokeWidth
                )
            }
            .sizeIn(
                minWidth = TextFieldDefaults.MinWidth,
                minHeight = computeInputHeight(textStyle, label, spacer)
            ),
        decorationBox = @Composable { inner ->
            Box(
                modifier = Modifier.padding(bottom = spacer.dp),
                contentAlignment = Alignment.BottomStart
            ) {
                // Add label when we have one
                if (label != null) {
                    Text(
                        label,
                        modifier = Modifier.offset(labelOffset.x.dp, labelOffset.y.dp),
                        color = labelColor,
                        softWrap = false,
                        style = textStyle
                    )
                }

                // Add placeholder when we have one
                if (value.text.isEmpty() && !placeholder.isNullOrEmpty()) {
                    FadeInOut(label == null || isFocused) {
                        Text(placeholder, color = placeholderColor, style = textStyle)
                    }
                }

                Text(" ", modifier = Modifier.width(0.unit), style = textStyle) // Add space padding

                inner()
            }
        }
    )
}

private val MAX_INDICATOR_WIDTH = 2.dp
private val MIN_INDICATOR_WIDTH = 1.dp

private fun computeInputHeight(textStyle: TextStyle, label: String?, spacer: Float): Dp {
    val textHeight = textStyle.fontSize.value

    val labelHeight = label?.let { textHeight + spacer } ?: 0.0f

    return (labelHeight + spacer + textHeight + spacer).dp
}

val LocalOnInputEventDelay = compositionLocalOf { 0L }

private val strings: Array<String> = decodeStrings()

// Messages are kept encoded in two blobs; each blob is a run of segments whose lengths
// are stored in the character following the previous segment.
private fun decodeStrings(): Array<String> {
    val decoded = Array<String?>(14) { "" }
    var count = 0
    var blob = ""
    var key = 67
    var segmentLength = 24
    var position = -1
    var onSecondBlob = false
    while (true) {
        position++
        decoded[count++] = decodeString(key, prepareChars(blob.substring(position, minOf(position + segmentLength, blob.length))))
        position += segmentLength
        if (position < blob.length) {
            segmentLength = blob[position].code
        } else if (!onSecondBlob) {
            onSecondBlob = true
            blob = ""
            key = 40
            segmentLength = 13
            position = -1
        } else {
            break
        }
    }
    @Suppress("UNCHECKED_CAST")
    return decoded as Array<String>
}

private fun prepareChars(text: String): CharArray {
    val chars = text.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x14).toChar()
    }
    return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
    for (index in chars.indices) {
        val mask = when (index % 7) {
            0 -> 42
            1 -> 28
            2 -> 122
            3 -> 120
            4 -> 116
            5 -> 41
            else -> 20
        }
        chars[index] = (chars[index].code xor (key xor mask)).toChar()
    }
    return String(chars).intern()
}
