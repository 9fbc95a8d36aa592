/*
 * Renders a header row for a collapsible section. The title-string overload passes its text to the
 * slot overload. The slot overload lays out three parts under shared content color, alpha and text
 * style: a fixed-width icon slot, a weighted title, and optional trailing content. When clickable,
 * the whole row acts as a button with a hand cursor and shows an expand icon whose angle animates
 * between 0 and 90 degrees as expanded changes. The icon's default descriptions come from a string
 * table that is decoded once, when the file is loaded.
 */
package compose.components

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentAlpha
import androidx.compose.material.LocalContentColor
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIconDefaults
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import compose.components.decorations.FadeInOut
import compose.jewel.cursor
import jewel.unit
import jewel.icons.Icon
import jewel.icons.icon.Expand
import unnamed.SECONDARY_TEXT_COLOR
import unnamed.APP_HORIZONTAL_PADDING

// Encoded string table, decoded once when the file class is loaded.
private val strings: Array<String?> = decodeStrings()

/**
 * Walks the encoded text as length-prefixed chunks. Each chunk is decoded into the next result
 * slot, then the character after it gives the next chunk's length. When the first part runs out, a
 * second part is read with its own key and starting length. The result array has seven slots.
 */
private fun decodeStrings(): Array<String?> {
    val result = Array<String?>(7) { "" }
    var count = 0
    var encoded = ""
    var key = 33
    var chunkLength = 8
    var position = -1
    var secondPart = false
    while (true) {
        position++
        result[count++] = decodeString(key, toChars(encoded.substring(position, minOf(position + chunkLength, encoded.length))))
        position += chunkLength
        if (position < encoded.length) {
            // Each entry is preceded by a character holding its length
            chunkLength = encoded[position].code
            continue
        }
        // Only the end of the second part returns; the end of the first part switches to the
        // second.
        if (secondPart) {
            return result
        }
        secondPart = true
        encoded = ""
        key = 52
        chunkLength = 12
        position = -1
    }
}

private fun toChars(s: String): CharArray {
    val chars = s.toCharArray()
    // Single-character chunks have bit 0x20 flipped before the shared XOR step.
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor 0x20).toChar()
    }
    return chars
}

private fun decodeString(key: Int, chars: CharArray): String {
    for (i in chars.indices) {
        // The mask repeats every seven positions, so characters i and i+7 use the same mask. Each
        // character is XOR-ed with key xor mask; for example, key 33 and mask 38 give 7 at
        // position 0.
        val mask = when (i % 7) {
            0 -> 38
            1 -> 123
            2 -> 36
            3 -> 73
            4 -> 64
            5 -> 5
            else -> 32
        }
        chars[i] = (chars[i].code xor (key xor mask)).toChar()
    }
    // Interning returns the pooled instance, so equal decoded strings share one object.
    return String(chars).intern()
}

/** Renders a column header with an optional Expand/Collapse Icon */
@Composable
fun ColumnHeader(
    title: String,
    modifier: Modifier = Modifier,
    titleColor: Color = SECONDARY_TEXT_COLOR.current(),
    titleStyle: TextStyle = MaterialTheme.typography.subtitle2,
    clickable: Boolean = false,
    expanded: Boolean = true,
    paddingValues: PaddingValues = PaddingValues(0.unit, 1.unit),
    onClick: () -> Unit = {},
    customContent: (@Composable () -> Unit)? = null
) {
    // Wraps the plain title in a Text, which then takes the color and style provided by the slot
    // overload.
    ColumnHeader(
        modifier = modifier,
        titleColor = titleColor,
        titleStyle = titleStyle,
        clickable = clickable,
        expanded = expanded,
        paddingValues = paddingValues,
        onClick = onClick,
        customContent = customContent,
        titleContent = { Text(text = title) }
    )
}


/** Same header, but takes a hook to render custom title content */
@Composable
fun ColumnHeader(
    modifier: Modifier = Modifier,
    titleColor: Color = SECONDARY_TEXT_COLOR.current(),
    titleStyle: TextStyle = MaterialTheme.typography.subtitle2,
    clickable: Boolean = false,
    expanded: Boolean = true,
    paddingValues: PaddingValues = PaddingValues(0.unit, 1.unit),
    onClick: () -> Unit = {},
    customContent: (@Composable () -> Unit)? = null,
    titleContent: @Composable () -> Unit
) {
    // Provided locals let the title and custom content inherit color and style without extra
    // arguments. Alpha comes from titleColor so the color's own transparency is kept.
    CompositionLocalProvider(
        LocalContentColor provides titleColor,
        LocalContentAlpha provides titleColor.alpha,
        LocalTextStyle provides titleStyle,
    ) {
        Row(
            modifier = modifier
                .clickable(
                    enabled = clickable,
                    role = Role.Button,
                    onClick = onClick)
                .cursor(PointerIconDefaults.Hand, clickable)
                .padding(paddingValues),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This slot keeps its APP_HORIZONTAL_PADDING width even when empty, so titles line up
            // whether or not the icon is shown.
            Row(
                modifier = Modifier.width(APP_HORIZONTAL_PADDING),
                horizontalArrangement = Arrangement.Center
            ) {
                if (clickable) {
                    ExpandCollapseIcon(
                        expanded = expanded
                    )
                }
            }
            // The weight gives the title all the width left over by the icon slot and the trailing
            // content.
            Row(
                modifier = Modifier.weight(1f)
            ) {
                titleContent.invoke()
            }


            // FadeInOut animates the custom content in and out; the ?. call renders nothing while
            // it is null.
            FadeInOut(
                visible = customContent != null
            ) {
                customContent?.invoke()
            }
        }
    }

}


/**
 * contentDescription defaults to one table entry when expanded and another when collapsed.
 */
@Composable
private fun ExpandCollapseIcon(
    expanded : Boolean,
    modifier: Modifier = Modifier,
    contentDescription: String? = if (expanded) strings[0] else strings[3]
) {
    // remember keeps one Animatable across recompositions. The initial value applies only on first
    // composition, so later changes of expanded must animate.
    val angle = remember {
        Animatable(
            initialValue = if (expanded) 90f else 0f
        )
    }

    // Keyed on expanded, so each change cancels any running animation and turns toward 90 degrees
    // when expanded or 0 when collapsed.
    LaunchedEffect(key1 = expanded) {
        angle.animateTo(
            targetValue = if (expanded) 90f else 0f
        )
    }

    // The rotation reads the animated angle on each recomposition while the animation runs.
    Icon(
        imageVector = Icon.Expand,
        contentDescription = contentDescription,
        modifier = modifier
            .rotate(
                angle.value
            )
            .size(1.5.unit),
        tint = SECONDARY_TEXT_COLOR.current()
    )
}
