/*
 * Draws a clickable text link that runs an optional callback and then opens an optional URL
 * through the OS integration from the composition. When enabled it shows a hand cursor, and when a
 * hover color is given it tracks pointer enter and exit to recolor the link. The chosen color,
 * alpha and text style are provided to an optional leading icon, the text and an optional trailing
 * external-link icon.
 */
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package jewel

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.ContentAlpha
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.PointerIconDefaults
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalOsIntegration
import compose.jewel.cursor
import jewel.icons.Icon
import jewel.icons.icon.ExternalLink

@Composable
public fun Link(
    text: String,
    modifier: Modifier = Modifier,
    url: String? = null,
    onClick: (() -> Unit)? = null,
    enabled: Boolean = true,
    leadingIcon: ImageVector? = null,
    leadingIconSize: Dp? = null,
    leadingIconModifier: Modifier = Modifier,
    external: Boolean = false,
    style: TextStyle = MaterialTheme.typography.body1,
    color: Color = MaterialTheme.colors.secondary,
    hoverColor: Color? = null,
) {
    // Read during composition because the click lambda runs outside composition and cannot read
    // composition locals itself.
    val osIntegrationManager = LocalOsIntegration.current
    val interactionSource = remember { MutableInteractionSource() }
    val isHovered = remember { mutableStateOf(false) }
    // The caller's modifier comes first, then clickable, then the cursor. A click runs onClick
    // before opening url, so both run when both are set; with neither set the row is still
    // clickable but does nothing.
    val cursorIfEnabled = modifier.clickable(
        interactionSource = interactionSource,
        indication = NoIndication,
        enabled = enabled,
        role = Role.Button,
        onClick = {
            onClick?.invoke()
            url?.let { osIntegrationManager.openUrl(it) }
        }
    ).cursor(
        PointerIconDefaults.Hand,
        enabled
    )

    // Hover tracking is only needed when a hover color is set
    val hoverModifier = if (enabled && hoverColor != null) {
        // Both handlers return false so the move events are not consumed and stay visible to other
        // pointer handlers.
        cursorIfEnabled.pointerMoveFilter(
            onEnter = {
                isHovered.value = true; false
            }, onExit = {
                isHovered.value = false; false
            }
        )
    } else {
        cursorIfEnabled
    }
    Row(
        modifier = hoverModifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
    ) {
        // If disabled, onSurface is used whatever the hover state. If enabled, hoverColor is used
        // only while hovered and set, otherwise color.
        val textColor = if (enabled) {
            if (isHovered.value && hoverColor != null) hoverColor else color
        } else MaterialTheme.colors.onSurface
        // Enabled links keep the alpha of their own color, so a half-transparent color stays
        // half-transparent; disabled links use the standard disabled alpha.
        CompositionLocalProvider(
            LocalContentAlpha provides if (enabled) textColor.alpha else ContentAlpha.disabled,
            LocalContentColor provides textColor,
            LocalTextStyle provides style,
        ) {
            if (leadingIcon != null) {
                // Without an explicit size the icon takes the font size number as dp, so a 16.sp
                // style gives a 16.dp icon.
                Icon(leadingIcon, null, leadingIconModifier.size(leadingIconSize
                    ?: LocalTextStyle.current.fontSize.value.dp))
                Spacer(Modifier.width(1.unit))
            }
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Text(text, style = style)
                if (external) {
                    Spacer(Modifier.width(0.25.unit))
                    ExternalLinkIcon()
                }
            }
        }
    }
}

/**
 * The default description is a translated string; pass null to make the icon decorative for
 * accessibility.
 */
@Composable
public fun ExternalLinkIcon(
    modifier: Modifier = Modifier,
    description: String? = LocalI18n.current.tr("jewel.link.external"),
) {
    // Sized from the current text style, so inside Link it follows the link's style; the 1.dp top
    // padding shifts it down slightly to sit with the text.
    Icon(
        Icon.ExternalLink,
        description,
        modifier.padding(top = 1.dp).size(LocalTextStyle.current.fontSize.value.dp)
    )
}
