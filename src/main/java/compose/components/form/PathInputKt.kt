package compose.components.form

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import com.jetbrains.toolbox.demo.LocalI18n
import jewel.Input
import org.xnap.commons.i18n.I18n

/**
 * Path input widget.
 *
 * @param path The displayed path value.
 * @param onValueChange The callback receiving the path changed by the user.
 * @param filePickerLabel Label for the file picker.
 * @param modifier The modifier for the input field.
 * @param enabled Whether the input is enabled.
 * @param readOnly Whether the input is read-only.
 * @param label Optional label for the input.
 * @param placeholder Optional placeholder text for the input.
 * @param description Optional description to show.
 * @param isErrorValue Whether the input is in an error state.
 */
@Composable
fun PathInput(
    path: String,
    onValueChange: (String) -> Unit,
    filePickerLabel: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    label: String? = null,
    placeholder: String? = null,
    description: String? = null,
    isErrorValue: Boolean = false,
) {
    val i18n = LocalI18n.current
    val pathState = remember {
        mutableStateOf(
            TextFieldValue(
                text = path,
                selection = TextRange(path.length)
            )
        )
    }

    Field(description = {
        if (description != null) {
            DescriptionEntry(text = description)
        }
        // The edited text matches the current path: offer the file picker, otherwise the editor actions
        if (path ==  getClearedPath(pathState.value.text)) {
            DescriptionEntry(content = {
                PathInputFilePicker(
                    filePickerLabel = filePickerLabel,
                    path = path,
                    pathState = pathState,
                )
            })
        } else {
            DescriptionEntry(content = {
                PathInputEditor(
                    i18n = i18n,
                    onValueChange = onValueChange,
                    pathState = pathState,
                    path = path,
                )
            })
        }
    }) {
        Input(
            value = pathState.value,
            modifier = modifier.fillMaxWidth(),
            onValueChange = remember(pathState) { { value: TextFieldValue -> pathState.value = value } },
            enabled = enabled,
            readOnly = readOnly,
            label = label,
            placeholder = placeholder,
            isError = isErrorValue,
        )
    }
}

// Strips trailing slashes and backslashes from the path for comparison
internal fun getClearedPath(path: String): String {
    return path.trimEnd('/', '\\')
}

@Composable
fun RowScope.PathInputFilePicker(filePickerLabel: String, path: String, pathState: MutableState<TextFieldValue>) =
    PathInputRowContent(filePickerLabel, 0, path, pathState)(this)

@Composable
fun RowScope.PathInputEditor(i18n: I18n, onValueChange: (String) -> Unit, pathState: MutableState<TextFieldValue>, path: String) =
    PathInputButtonsContent(i18n, onValueChange, pathState, 0, path)(this)
