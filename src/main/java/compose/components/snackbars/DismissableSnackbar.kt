/*
 * Renders a SnackbarData as a dialog-styled Material snackbar that shows a title and body text
 * with up to two buttons beneath. The message is passed through Strings.split, and its string1 and
 * string2 become the title and the body. The action label is split the same way: string1 becomes a
 * primary button that performs the action, and string2 becomes a secondary button that dismisses
 * the snackbar. The onEnter and onEscape keyboard handlers call the same two operations, so keys
 * and buttons behave alike.
 */
package compose.components.snackbars

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Snackbar
import androidx.compose.material.SnackbarData
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.Strings

import compose.components.DialogShape
import compose.components.decorations.keyboardActions

import jewel.Button
import jewel.dialogText
import jewel.dialogTitle
import jewel.unit

import unnamed.DIALOG_BACKGROUND
import unnamed.SECONDARY_TEXT_COLOR

@Composable
fun DismissableSnackbar(data: SnackbarData, modifier: Modifier = Modifier) {
    // actionOnNewLine is true, so the button row is laid out under the text instead of beside it.
    Snackbar(
        modifier = modifier.padding(2.unit).keyboardActions(
            onEnter = { data.performAction() },
            onEscape = { data.dismiss() }
        ),
        action = data.actionLabel?.let {
            // This slot exists only when actionLabel is non-null; a null label leaves the snackbar
            // without any buttons.
            @Composable {
                Row(
                    modifier = Modifier
                        .padding(bottom = 1.25.unit)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Each part of the split label is checked for null on its own, so a label with
                    // only string1 yields just the primary button.
                    Strings.split(it)
                        .apply {
                            string1?.let {
                                Button(
                                    textContent = it,
                                    onClick = { data.performAction() },
                                    primary = true
                                )
                            }
                            // The gap is added only when both buttons are present, so a single
                            // button sits flush at the start of the row.
                            if (string1 != null && string2 != null) {
                                Spacer(Modifier.width(1.unit))
                            }
                            // This button uses the dismiss reference, not performAction, so it
                            // matches the onEscape handler rather than onEnter.
                            string2?.let {
                                Button(
                                    textContent = it,
                                    onClick = data::dismiss,
                                    primary = false
                                )
                            }
                        }
                }
            }
        },
        actionOnNewLine = true,
        shape = DialogShape(),
        backgroundColor = DIALOG_BACKGROUND.current,
        contentColor = SECONDARY_TEXT_COLOR.current,
        content = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The message must split into two non-null parts, because the !! on string1 and
                // string2 throws NullPointerException otherwise.
                Strings.split(data.message)
                    .apply {
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            // The title uses the onSurface color from the theme in place of the
                            // snackbar's secondary content color.
                            Text(
                                text = string1!!,
                                color = MaterialTheme.colors.onSurface,
                                style = MaterialTheme.typography.dialogTitle
                            )
                        }
                        Spacer(Modifier.height(0.75.unit))
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            // No color is passed here, so the body text takes the contentColor
                            // supplied by the snackbar, SECONDARY_TEXT_COLOR.
                            Text(
                                text = string2!!,
                                style = MaterialTheme.typography.dialogText
                            )
                        }
                    }
            }
        }
    )
}
