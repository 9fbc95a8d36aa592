/*
 * Shows a modal dialog built on Material AlertDialog, with a primary button, an optional dismiss
 * button, an optional title and an optional footer row. Each callback receives a UIGenerator
 * telling how the user acted: Enter and Escape report KEYBOARD, while button clicks and the
 * dialog's own dismiss request report MOUSE. A second overload wraps plain text in the general
 * Dialog, and DialogShape gives the rounded shape for dialog surfaces.
 */
package compose.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.material.AlertDialog
import androidx.compose.material.ContentAlpha
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import compose.components.decorations.keyboardActions
import jewel.Button
import jewel.dialogText
import jewel.dialogTitle
import jewel.unit
import unnamed.DIALOG_BACKGROUND
import unnamed.SECONDARY_TEXT_COLOR

@Composable
public fun Dialog(
    primaryButton: String,
    onPrimaryAction: (UIGenerator) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    title: String? = null,
    dismissButton: String? = null,
    onDismissAction: (UIGenerator) -> Unit = {},
    footerContent: (@Composable RowScope.() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    // Keyed on the callback, so the lambda stays the same object across recompositions and is
    // rebuilt only when a different onPrimaryAction is passed.
    val primaryButtonAction: () -> Unit = remember(onPrimaryAction) {
        {
            onPrimaryAction(UIGenerator.KEYBOARD)
        }
    }

    val dismissButtonAction: () -> Unit = remember(onDismissAction) {
        {
            onDismissAction(UIGenerator.KEYBOARD)
        }
    }

    // The width is fixed before keyboardActions is chained on. When enabled is false, takeIf
    // passes null instead of the Enter action, while Escape always gets the dismiss action.
    val keyboardModifier = modifier.width(293.3333333333333.dp).keyboardActions(
        onEnter = primaryButtonAction.takeIf { enabled },
        onEscape = dismissButtonAction,
    )

    // A null title yields a null slot, so AlertDialog is given no title composable at all.
    val titleComposable: (@Composable () -> Unit)? = title?.let {
        {
            Text(
                text = it,
                color = MaterialTheme.colors.onSurface,
                style = MaterialTheme.typography.dialogTitle,
            )
        }
    }

    // Requests to dismiss from outside the buttons report MOUSE, unlike Escape, which reports
    // KEYBOARD through the modifier above.
    AlertDialog(
        onDismissRequest = remember(onDismissAction) { { onDismissAction(UIGenerator.MOUSE) } },
        text = {
            CompositionLocalProvider(
                LocalTextStyle provides MaterialTheme.typography.dialogText,
                LocalContentAlpha provides ContentAlpha.high,
            ) {
                // The caller's content inherits the dialogText style and high content alpha unless
                // it overrides them.
                content()
            }
        },
        modifier = keyboardModifier,
        title = titleComposable,
        buttons = {
            Column(
                modifier = Modifier.padding(start = 3.unit, end = 3.unit, bottom = 3.unit),
            ) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Only this button receives the enabled flag, so disabling the dialog greys
                    // out the primary action alone.
                    Button(
                        textContent = primaryButton,
                        onClick = remember(onPrimaryAction) { { onPrimaryAction(UIGenerator.MOUSE) } },
                        modifier = Modifier.testTag(DialogTestTags.primaryButton),
                        enabled = enabled,
                        primary = true,
                    )

                    // The dismiss button and its one-unit gap appear only when a label is given.
                    // No enabled flag is passed here.
                    dismissButton?.let {
                        Spacer(Modifier.width(1.unit))
                        Button(
                            textContent = dismissButton,
                            onClick = remember(onDismissAction) { { onDismissAction(UIGenerator.MOUSE) } },
                            modifier = Modifier.testTag(DialogTestTags.secondaryButton),
                            primary = false,
                        )
                    }
                }

                // A null footerContent adds neither the spacer nor the row. When present, it is
                // drawn under the buttons with body2 as the default text style.
                footerContent?.let {
                    Spacer(Modifier.height(2.5.unit))
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        CompositionLocalProvider(LocalTextStyle provides MaterialTheme.typography.body2) {
                            it()
                        }
                    }
                }
            }
        },
        backgroundColor = DIALOG_BACKGROUND.current(),
        contentColor = SECONDARY_TEXT_COLOR.current(),
        dialogProvider = DialogProvider,
    )
}

@Composable
public fun Dialog(
    text: String,
    primaryButton: String,
    onPrimaryAction: (UIGenerator) -> Unit,
    modifier: Modifier = Modifier,
    title: String? = null,
    dismissButton: String? = null,
    onDismissAction: (UIGenerator) -> Unit = {},
    footerContent: (@Composable RowScope.() -> Unit)? = null,
) {
    // The enabled flag is not forwarded, so this overload always uses the default of true.
    Dialog(
        title = title,
        primaryButton = primaryButton,
        onPrimaryAction = onPrimaryAction,
        modifier = modifier,
        dismissButton = dismissButton,
        onDismissAction = onDismissAction,
        footerContent = footerContent,
    ) {
        Text(
            text = text,
        )
    }
}

@Composable
public fun DialogShape(): CornerBasedShape {
    // Copies the theme's medium shape with every corner set to 1.25 units.
    return MaterialTheme.shapes.medium.copy(CornerSize(size = 1.25.unit))
}
