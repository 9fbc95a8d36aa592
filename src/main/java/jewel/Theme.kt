/*
 * Adds theme pieces on top of Material. JewelTheme re-provides the surrounding MaterialTheme with
 * its text colours switched for dark or light. NoIndication is an indication that draws nothing on
 * press or hover. The Typography extensions derive extra text styles from body2 and h6.
 */
package jewel

import androidx.compose.foundation.IndicationNodeFactory
import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.material.LocalContentColor
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.DelegatableNode
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// The window's colors switched to dark (white text) or light for a part of the window; headings at the wizard's heading size.
@Composable
fun JewelTheme(dark: Boolean, content: @Composable () -> Unit) {
    val colors = MaterialTheme.colors
    val textColor = if (dark) Color.White else Color.Black
    // Only onBackground, onSurface and isLight change, and h1 becomes 25.sp; every other colour,
    // all the shapes and the rest of the typography come from the enclosing theme.
    MaterialTheme(colors.copy(onBackground = textColor, onSurface = textColor, isLight = !dark), MaterialTheme.typography.let { it.copy(h1 = it.h1.copy(fontSize = 25.sp)) }, MaterialTheme.shapes) {
        // Content colour is set to the new onBackground, so any text inside without its own colour
        // is white when dark and black otherwise.
        CompositionLocalProvider(LocalContentColor provides MaterialTheme.colors.onBackground, content = content)
    }
}

// Draws nothing on press or hover.
object NoIndication : IndicationNodeFactory {
    /**
     * Returns an empty Modifier.Node, so no interaction ever draws anything.
     */
    override fun create(interactionSource: InteractionSource): DelegatableNode = object : Modifier.Node() {}
    /**
     * Equal only to itself, and the hash comes from the class, so the value stays stable across
     * recompositions.
     */
    override fun equals(other: Any?): Boolean = other === this
    override fun hashCode(): Int = javaClass.hashCode()
}

/**
 * body3 and tooltip give the same style, body2 at 12.sp.
 */
val Typography.body3: TextStyle get() = body2.copy(fontSize = 12.sp)
val Typography.tooltip: TextStyle get() = body2.copy(fontSize = 12.sp)
val Typography.dialogTitle: TextStyle get() = h6.copy(fontSize = 15.sp, fontWeight = FontWeight.Bold)
/**
 * dialogText is body2 unchanged.
 */
val Typography.dialogText: TextStyle get() = body2
