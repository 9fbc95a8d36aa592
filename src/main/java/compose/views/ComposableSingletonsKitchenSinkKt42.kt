/*
 * Builds a bordered 300 dp demo area holding twelve hover-triggered callouts, three against each
 * of its four sides. invoke places the anchors by calling CalloutContainer. Each anchor keeps its
 * own visibility flag: hovering sets it, and either the callout's close action or the button from
 * CalloutContent clears it. The button label is the only text shown, and it comes from a lazily
 * built table whose slices go through maskShortString and then decodeCalloutString the first time
 * the table is read.
 */
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package compose.views

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerIconDefaults
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

import compose.components.ArrowAlignment
import compose.components.Callout
import compose.components.CalloutAlignment

import jewel.Button

object ComposableSingletonsKitchenSinkKt42 {
    // Encoded entries; after the first, each entry is preceded by a char holding its length
    private val calloutStringTable: Array<String> by lazy {
        // The table is built once, on its first read, and each slice is stored in order, so the
        // index CalloutContent reads depends on where its slice sits in the encoded data.
        val encoded = ""
        // There are three slots, so the data must yield at most three slices. Prefilling every
        // slot with a non-null string is what lets the later cast stand.
        val table = Array<String?>(3) { "" }
        var count = 0
        // The first slice has a fixed length of 37 and no length prefix.
        var length = 37
        // The loop increments before slicing, so the first slice starts at 0 and each later slice
        // starts just past its length char.
        var index = -1
        while (true) {
            index++
            table[count++] = decodeCalloutString(7, maskShortString(encoded.substring(index, minOf(index + length, encoded.length))))
            index += length
            if (index >= encoded.length) {
                break
            }
            // The char at the current position supplies the next slice's length as its code value.
            length = encoded[index].code
        }
        // Every slot already holds a String, so this cast changes only the static type.
        @Suppress("UNCHECKED_CAST")
        table as Array<String>
    }

    @Composable
    operator fun invoke(scope: RowScope) {
        // Each side gets a centred anchor with the default arrow and zero offset. Top and bottom
        // anchors then shift by plus or minus 90 dp horizontally, and start and end anchors shift
        // by plus or minus 80 dp vertically.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(300.dp)
                .border(1.dp, Color.Black)
        ) {
            // top
            CalloutContainer(
                CalloutAlignment.Top,
                ArrowAlignment.Start,
                DpOffset(x = (-90).dp, y = 0.dp)
            )
            CalloutContainer(CalloutAlignment.Top)
            CalloutContainer(
                CalloutAlignment.Top,
                ArrowAlignment.End,
                DpOffset(x = (90).dp, y = 0.dp)
            )
            // bottom
            CalloutContainer(
                CalloutAlignment.Bottom,
                ArrowAlignment.Start,
                DpOffset(x = (-90).dp, y = 0.dp)
            )
            CalloutContainer(CalloutAlignment.Bottom)
            CalloutContainer(
                CalloutAlignment.Bottom,
                ArrowAlignment.End,
                DpOffset(x = (90).dp, y = 0.dp)
            )
            // start
            CalloutContainer(
                CalloutAlignment.Start,
                ArrowAlignment.Start,
                DpOffset(x = 0.dp, y = (-80).dp)
            )
            CalloutContainer(CalloutAlignment.Start)
            CalloutContainer(
                CalloutAlignment.Start,
                ArrowAlignment.End,
                DpOffset(x = 0.dp, y = 80.dp)
            )
            // end
            CalloutContainer(
                CalloutAlignment.End,
                ArrowAlignment.Start,
                DpOffset(x = 0.dp, y = (-80).dp)
            )
            CalloutContainer(CalloutAlignment.End)
            CalloutContainer(
                CalloutAlignment.End,
                ArrowAlignment.End,
                DpOffset(x = 0.dp, y = 80.dp)
            )
        }
    }

    @Composable
    private fun BoxScope.CalloutContainer(
        alignment: CalloutAlignment,
        arrowAlignment: ArrowAlignment = ArrowAlignment.Center,
        offset: DpOffset = DpOffset.Zero,
    ) {
        // The remembered flag belongs to one anchor, so opening one callout leaves the other
        // callouts unchanged.
        val isVisible = remember { mutableStateOf(false) }

        Box(
            modifier = Modifier
                .padding(8.dp)
                .offset(offset.x, offset.y)
                .align(
                    when (alignment) {
                        // Each anchor is aligned to the side opposite its callout alignment. For
                        // example, Bottom maps to TopCenter and Start maps to CenterEnd.
                        CalloutAlignment.Bottom -> Alignment.TopCenter
                        CalloutAlignment.End -> Alignment.CenterStart
                        CalloutAlignment.Top -> Alignment.BottomCenter
                        CalloutAlignment.Start -> Alignment.CenterEnd
                    }
                )
                .pointerHoverIcon(PointerIconDefaults.Crosshair)
                .pointerMoveFilter(onEnter = remember(isVisible) {
                    {
                        // Returning false leaves the enter event unconsumed. Keying remember on
                        // isVisible keeps the same lambda across recompositions.
                        isVisible.value = true
                        false
                    }
                }),
            contentAlignment = Alignment.TopStart
        ) {
            Text("")
            // Callout is composed only while the flag is true, so clearing the flag removes it on
            // the next recomposition.
            if (isVisible.value) {
                Callout(
                    onClose = remember(isVisible) { { isVisible.value = false } },
                    alignment = alignment,
                    arrowAlignment = arrowAlignment,
                    title = {},
                    calloutBody = {

                        CalloutContent(isVisible)

                    }
                ) {}
            }
        }
    }

    @Composable
    private fun RowScope.CalloutContent(isVisible: MutableState<Boolean>) {
        // Clicking clears the same flag that onClose clears, which hides the callout containing
        // this button.
        Button(
            textContent = calloutStringTable[2],
            onClick = remember(isVisible) { { isVisible.value = false } },
            primary = true
        )
    }

    private fun maskShortString(value: String): CharArray {
        val chars = value.toCharArray()
        // Only single-char slices get the extra xor with 0x39; longer slices are returned
        // unchanged.
        if (chars.size == 1) {
            chars[0] = (chars[0].code xor 0x39).toChar()
        }
        return chars
    }

    private fun decodeCalloutString(seed: Int, chars: CharArray): String {
        for (index in chars.indices) {
            // The key repeats every 7 positions, so index 9 uses the same key as index 2. It is
            // combined with seed before each char is xored, and because xor undoes itself,
            // applying this again restores the input.
            val key = when (index % 7) {
                0 -> 104
                1 -> 100
                2 -> 61
                3 -> 67
                4 -> 77
                5 -> 22
                else -> 57
            }
            chars[index] = (chars[index].code xor (seed xor key)).toChar()
        }
        // intern makes equal decoded entries share one String instance.
        return String(chars).intern()
    }

}
