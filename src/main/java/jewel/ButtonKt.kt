/*
 * Builds themed Material buttons with shared sizing, padding, hover cursor and zero-elevation
 * defaults. Button chooses a filled, text or outlined Material button from its flags and renders
 * the label as a single Text. ButtonWithContent takes arbitrary row content and gives it the look
 * of the outlined variant. Both use ButtonPaddingValues as their default padding.
 */
package jewel

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonColors
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.ButtonElevation
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIconDefaults
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import compose.jewel.cursor

/**
 * Padding is 2 units horizontally and none vertically, so the height comes from minHeight and the
 * label rather than from padding.
 */
private val buttonPaddingValues: PaddingValues = PaddingValues(horizontal = 2.unit, vertical = 0.unit)

/**
 * Read-only public accessor for the private padding, used as the default contentPadding by both
 * composables below.
 */
public val ButtonPaddingValues: PaddingValues get() = buttonPaddingValues

// Renders a filled button when primary, a text button when text, otherwise an outlined button.
@Composable
public fun Button(
  textContent: String,
  onClick: () -> Unit,
  modifier: Modifier = Modifier,
  shape: CornerBasedShape = MaterialTheme.shapes.small,
  minHeight: Dp = 3.unit,
  contentPadding: PaddingValues = ButtonPaddingValues,
  contentStyle: TextStyle = MaterialTheme.typography.body2,
  elevation: ButtonElevation? = ButtonDefaults.elevation(0.dp, 0.dp, 0.dp, 0.dp, 0.dp),
  enabled: Boolean = true,
  primary: Boolean = false,
  text: Boolean = false,
  danger: Boolean = false,
  colors: ButtonColors? = null,
) {
  // The hand cursor appears only while enabled, and a disabled button shows the default pointer.
  // Passing false means child elements can still set their own hover icon.
  val buttonModifier = modifier.heightIn(min = minHeight).pointerHoverIcon(if (enabled) PointerIconDefaults.Hand else PointerIconDefaults.Default, false)
  // Branches are checked in order, so primary wins over text: primary = true with text = true
  // gives a filled button. The danger flag is read only in the text and outlined branches, and any
  // non-null colors argument replaces all default and danger colors.
  when {
    primary ->
      Button(
        onClick = onClick,
        modifier = buttonModifier,
        enabled = enabled,
        elevation = elevation,
        shape = shape,
        border = null,
        colors = colors ?: ButtonDefaults.buttonColors(),
        contentPadding = contentPadding,
      ) {
        // Each branch renders textContent in contentStyle as the same single Text, so only the
        // container differs between variants.
        Text(
          textContent,
          style = contentStyle,
        )
      }

    // With danger set, the text button's content color becomes the theme's onError. Otherwise it
    // uses the default text-button colors.
    text ->
      TextButton(
        onClick = onClick,
        modifier = buttonModifier,
        enabled = enabled,
        elevation = elevation,
        shape = shape,
        border = null,
        colors = colors ?: if (danger) ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colors.onError) else ButtonDefaults.textButtonColors(),
        contentPadding = contentPadding,
      ) {
        Text(
          textContent,
          style = contentStyle,
        )
      }

    else ->
      OutlinedButton(
        onClick = onClick,
        modifier = buttonModifier,
        enabled = enabled,
        elevation = elevation,
        shape = shape,
        border = BorderStroke(1.dp, if (MaterialTheme.colors.isLight) Color(0xFFB8D1E5) else Color(0xFF585D5E)),
        colors = colors ?: if (danger) ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colors.onError)
        else ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colors.onSurface),
        contentPadding = contentPadding,
      ) {
        Text(
          textContent,
          style = contentStyle,
        )
      }
  }
}

/**
 * Uses the same minimum height, padding and zero-elevation defaults as Button but accepts any
 * RowScope content. It has no primary, text or danger options.
 */
@Composable
public fun ButtonWithContent(
  onClick: () -> Unit,
  modifier: Modifier = Modifier,
  shape: CornerBasedShape = MaterialTheme.shapes.small,
  minHeight: Dp = 3.unit,
  contentPadding: PaddingValues = ButtonPaddingValues,
  elevation: ButtonElevation? = ButtonDefaults.elevation(0.dp, 0.dp, 0.dp, 0.dp, 0.dp),
  enabled: Boolean = true,
  colors: ButtonColors? = null,
  content: @Composable RowScope.() -> Unit,
) {
  // Although this calls the filled Material Button, the 1dp light/dark border and outlined colors
  // make it match Button's outlined branch. The cursor call receives the enabled flag rather than
  // choosing the icon here.
  Button(
    onClick = onClick,
    modifier = modifier.heightIn(min = minHeight).cursor(
      PointerIconDefaults.Hand,
      enabled
    ),
    enabled = enabled,
    elevation = elevation,
    shape = shape,
    border = BorderStroke(1.dp, if (MaterialTheme.colors.isLight) Color(0xFFB8D1E5) else Color(0xFF585D5E)),
    colors = colors ?: ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colors.onSurface),
    contentPadding = contentPadding,
    content = content,
  )
}
