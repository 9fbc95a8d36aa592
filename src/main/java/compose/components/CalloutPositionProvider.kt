/*
 * Places a callout popup relative to its anchor, as a Compose PopupPositionProvider.
 * calculatePosition lines up an alignment point of the anchor with the same point of the popup,
 * then adds calculateOuterOffset. That offset moves the popup off the anchor by its own size,
 * slides it along that edge for a Start or End arrow, and adds a gap. Each stage appends an
 * IntOffset to a list that is summed at the end.
 */
package compose.components

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.PopupPositionProvider

/**
 * arrowWidth is converted to pixels with density and matters only when the arrow is not centered.
 */
internal class CalloutPositionProvider(
    private val calloutAlignment: CalloutAlignment,
    private val arrowAlignment: ArrowAlignment,
    private val density: Density,
    private val offset: DpOffset,
    private val arrowWidth: Dp = DefaultPaddedArrowWidth,
) : PopupPositionProvider {
    /**
     * Returns the shift from the aligned position to the final one for a popup of calloutSize; it
     * reads no anchor bounds, so it can be called on its own.
     */
    fun calculateOuterOffset(
        calloutSize: IntSize,
    ): IntOffset {
        val offsets = mutableListOf(
            IntOffset.Zero,
        )

        // The bound alignment is zero, so Top and Bottom keep x at 0 and Start and End keep y at
        // 0.
        IntOffset(
            x = 0,
            y = 0,
        ).let { alignment ->
            offsets.add(
                element = when (calloutAlignment) {
                    // Moving up by the full height puts the popup's bottom where its top was, so
                    // it clears the anchor point; each other case does the same toward its own
                    // side.
                    CalloutAlignment.Top -> IntOffset(
                        x = alignment.x,
                        y = -calloutSize.height,
                    )

                    CalloutAlignment.Start -> IntOffset(
                        x = -calloutSize.width,
                        y = alignment.y,
                    )

                    CalloutAlignment.End -> IntOffset(
                        x = calloutSize.width,
                        y = alignment.y,
                    )

                    CalloutAlignment.Bottom -> IntOffset(
                        x = alignment.x,
                        y = calloutSize.height,
                    )
                },
            )
        }

        if (arrowAlignment != ArrowAlignment.Center) {
            // Start shifts toward positive coordinates and End toward negative ones; Center adds
            // nothing.
            val direction = if (arrowAlignment == ArrowAlignment.Start) 1 else -1

            offsets.add(
                element = when (calloutAlignment) {
                    CalloutAlignment.Top, CalloutAlignment.Bottom -> {
                        // Example: width 200 and an arrow rounding to 24 px give 100 - 12 = 88, so
                        // Start adds +88 and End adds -88. Integer division drops odd halves.
                        val desiredX = (calloutSize.width / 2) - (density.roundToPx(arrowWidth) / 2)
                        val x = desiredX * direction
                        IntOffset(x = x, y = 0)
                    }

                    CalloutAlignment.Start, CalloutAlignment.End -> {
                        val desiredY = (calloutSize.height / 2) - (density.roundToPx(arrowWidth) / 2)
                        val y = desiredY * direction
                        IntOffset(x = 0, y = y)
                    }
                },
            )
        }

        // The caller's offset is added on top of the default gap, not in place of it; an
        // unspecified or zero offset yields the default gap alone.
        if (offset != DpOffset.Unspecified && offset != DpOffset.Zero) {
            offsets.add(
                element = DpOffset(
                    x = when (calloutAlignment) {
                        CalloutAlignment.Top -> 0.dp
                        // The gap points away from the anchor, matching the size shift above.
                        CalloutAlignment.Start -> -DefaultOffset
                        CalloutAlignment.End -> DefaultOffset
                        CalloutAlignment.Bottom -> 0.dp
                    } + offset.x,
                    y = when (calloutAlignment) {
                        CalloutAlignment.Top -> -DefaultOffset
                        CalloutAlignment.Start -> 0.dp
                        CalloutAlignment.End -> 0.dp
                        CalloutAlignment.Bottom -> DefaultOffset
                    } + offset.y,
                ).let { dpOffset ->
                    IntOffset(
                        x = density.roundToPx(dpOffset.x),
                        y = density.roundToPx(dpOffset.y),
                    )
                },
            )
        } else {
            offsets.add(
                element = DpOffset(
                    x = when (calloutAlignment) {
                        CalloutAlignment.Top -> 0.dp
                        CalloutAlignment.Start -> -DefaultOffset
                        CalloutAlignment.End -> DefaultOffset
                        CalloutAlignment.Bottom -> 0.dp
                    },
                    y = when (calloutAlignment) {
                        CalloutAlignment.Top -> -DefaultOffset
                        CalloutAlignment.Start -> 0.dp
                        CalloutAlignment.End -> 0.dp
                        CalloutAlignment.Bottom -> DefaultOffset
                    },
                ).let { dpOffset ->
                    IntOffset(
                        x = density.roundToPx(dpOffset.x),
                        y = density.roundToPx(dpOffset.y),
                    )
                },
            )
        }

        // Summing as Long keeps the intermediate additions from overflowing, but toInt keeps only
        // the low 32 bits of the total.
        return IntOffset(
            x = offsets.sumOf { it.x.toLong() }.toInt(),
            y = offsets.sumOf { it.y.toLong() }.toInt(),
        )
    }

    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        // Each translation is collected here; because they are only summed, their order does not
        // change the result.
        val offsets = mutableListOf(
            // Anchor offset
            IntOffset.Zero,
        )

        IntOffset(
            x = 0,
            y = 0,
        ).let { alignment ->
            val anchorContentAlignment = calloutAlignment.alignment.align(
                size = IntSize.Zero,
                space = anchorBounds.size,
                layoutDirection = layoutDirection,
            )

            // The popup's point is subtracted so that point, not the popup's corner, lands on the
            // anchor's point. For example, x 50 in a 100-wide anchor and x 100 in a 200-wide popup
            // put the popup's left edge at anchor.left - 50.
            val popupContentAlignment = calloutAlignment.alignment.align(
                size = IntSize.Zero,
                space = popupContentSize,
                layoutDirection = layoutDirection,
            )

            offsets.addAll(
                elements = listOf(
                    // Move the content to the anchor position
                    IntOffset(
                        x = anchorBounds.left,
                        y = anchorBounds.top,
                    ),
                    // Move the anchor content aligned within the bounds
                    IntOffset(
                        x = anchorContentAlignment.x + alignment.x,
                        y = anchorContentAlignment.y + alignment.y,
                    ),
                    // Move popup content aligned within the bounds
                    IntOffset(
                        x = -popupContentAlignment.x,
                        y = -popupContentAlignment.y,
                    ),
                ),
            )
        }

        // Added after alignment, so the popup leaves the anchor point in the callout's direction.
        offsets.add(
            element = calculateOuterOffset(
                calloutSize = popupContentSize,
            ),
        )

        return IntOffset(
            x = offsets.sumOf { it.x.toLong() }.toInt(),
            y = offsets.sumOf { it.y.toLong() }.toInt(),
        )
    }
}

/**
 * Lets the code above convert Dp through an explicit Density value, rounding with that density's
 * scale.
 */
private fun Density.roundToPx(dp: Dp): Int = dp.roundToPx()
