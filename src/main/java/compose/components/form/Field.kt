/*
 * Lays out a form field as a vertical stack: an optional label, a row holding the input with
 * optional leading and trailing actions, and an optional description below. The string-based Field
 * turns its texts into slots and delegates to the slot-based Field. That Field applies the
 * vertical padding to the whole column and hands the start and end padding to each part. When a
 * leading action exists, hovering over the field fades that action in and out inside the start
 * padding. The formField modifier decorates elements whose id matches the one held in
 * LocalHighlightedFormField.
 */
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package compose.components.form

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.dp

import compose.components.decorations.FadeInOut
import compose.components.decorations.SecondaryText
import compose.components.decorations.highlight
import compose.components.decorations.land

import jewel.Label
import jewel.getUnit

import unnamed.APP_HORIZONTAL_PADDING

val DefaultFieldPaddings: PaddingValues = PaddingValues(horizontal = APP_HORIZONTAL_PADDING, vertical = getUnit(1))
val ENTRY_VERTICAL_PADDING = getUnit(0.75)

/**
 * Read by formField; the default instance applies wherever no value is provided higher in the
 * composition.
 */
val LocalHighlightedFormField: ProvidableCompositionLocal<HighlightedFormField> = compositionLocalOf { HighlightedFormField() }

@Composable fun Field(
	description: String, modifier: Modifier = Modifier, paddings: PaddingValues = DefaultFieldPaddings,
	label: String? = null, leadingAction: (@Composable () -> Unit)? = null,
	trailingAction: (@Composable () -> Unit)? = null, input: @Composable RowScope.() -> Unit
) {
	// A null label yields a null slot, so the slot-based Field draws no label row at all.
	val labelContent = label?.let { text -> @Composable { LabelEntry { Label(text) } } }
	Field(modifier, paddings, labelContent, leadingAction, trailingAction, { DescriptionEntry(description) }, input)
}

@Composable fun Field(
	modifier: Modifier = Modifier, paddings: PaddingValues = DefaultFieldPaddings,
	label: (@Composable () -> Unit)? = null, leadingAction: (@Composable () -> Unit)? = null,
	trailingAction: (@Composable () -> Unit)? = null, description: (@Composable ColumnScope.() -> Unit)? = null,
	input: @Composable RowScope.() -> Unit
) {
	// Only changes when a leading action exists, because the pointer filter is attached only then;
	// returning true from the handlers marks the move events as consumed.
	var controlHover by remember { mutableStateOf(false) }
	Column(modifier
		.padding(top = paddings.calculateTopPadding(), bottom = paddings.calculateBottomPadding())
		.fillMaxWidth()
		.then(
			if (leadingAction == null) Modifier else Modifier
				.pointerMoveFilter(onExit = { controlHover = false; true }, onEnter = { controlHover = true; true })
		),
		verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
	) {
		// Resolved against the current layout direction, so the start and end insets follow
		// right-to-left layouts.
		val start = paddings.calculateStartPadding(LocalLayoutDirection.current)
		val end = paddings.calculateEndPadding(LocalLayoutDirection.current)
		if (label != null) FieldLabel(PaddingValues(start = start, end = end), label)
		FieldControl(PaddingValues(start = start, end = end),
			controlHover, leadingAction, trailingAction, input)
		// The description keeps the field's start inset but uses a fixed end inset of getUnit(8)
		// instead of the field's end padding.
		if (description != null) FieldDescription(PaddingValues(start = start, end = getUnit(8)), description)
	}
}

@Composable
private fun FieldLabel(paddings: PaddingValues, content: @Composable () -> Unit) {
	Column(Modifier.padding(paddings), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) { content() }
}

@Composable
private fun FieldLabel(label: String, paddings: PaddingValues) {
	Column(Modifier.padding(paddings), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
		LabelEntry { Label(label) }
	}
}

// a composition of optional leading/trailing actions and the input control
@Composable private fun FieldControl(
	paddings: PaddingValues, leadingActionVisible: Boolean, leadingAction: (@Composable () -> Unit)? = null,
	trailingAction: (@Composable () -> Unit)? = null,
	input: @Composable RowScope.() -> Unit
) {
	Row(verticalAlignment = Alignment.CenterVertically) {
		val startPadding = paddings.calculateStartPadding(LocalLayoutDirection.current)
		val endPadding = paddings.calculateEndPadding(LocalLayoutDirection.current)
		// The leading action gets a box exactly as wide as the start padding, so it sits in the
		// margin without pushing the input sideways.
		if (leadingAction != null) Row(Modifier.width(startPadding), Arrangement.Center, Alignment.Top) { FadeInOut(leadingActionVisible) { leadingAction() } }
		// weight with fill = false lets the input take the leftover width without stretching to
		// fill it. The start padding drops to zero when the leading box already supplies it. With
		// a trailing action, the end gap shrinks to getUnit(3) and the end padding moves to the
		// trailing row.
		Row(Modifier.weight(1f, fill = false).padding(start = if (leadingAction == null) startPadding else getUnit(0), end = if (trailingAction == null) endPadding else getUnit(3)),
				Arrangement.Start, Alignment.Top) { input() }
		if (trailingAction != null) Row(Modifier.padding(end = endPadding), verticalAlignment = Alignment.Top) { trailingAction() }
	}
}

@Composable private fun FieldDescription(paddings: PaddingValues, description: @Composable ColumnScope.() -> Unit) {
	Column(Modifier.padding(paddings)) { description() }
}

// main structural element of the row
@Composable private fun FieldEntry(paddings: PaddingValues = PaddingValues(0.dp, 0.dp), content: @Composable RowScope.() -> Unit) {
	Row(Modifier.padding(paddings), Arrangement.Start, Alignment.Top) { content() }
}

/**
 * LabelEntry puts ENTRY_VERTICAL_PADDING below the label, while DescriptionEntry by default puts
 * the same amount above the description.
 */
@Composable fun LabelEntry(content: @Composable RowScope.() -> Unit) = FieldEntry(PaddingValues(bottom = ENTRY_VERTICAL_PADDING), content)
@Composable fun DescriptionEntry(paddings: PaddingValues = PaddingValues(top = ENTRY_VERTICAL_PADDING), content: @Composable RowScope.() -> Unit) =
	FieldEntry(paddings, content)
@Composable fun DescriptionEntry(text: String, paddings: PaddingValues = PaddingValues(top = ENTRY_VERTICAL_PADDING)) {
	DescriptionEntry(paddings) { SecondaryText(text) }
}

/**
 * composed gives each use site its own remembered state and lets the modifier read the composition
 * local.
 */
fun Modifier.formField(id: FormFields) = composed {
	val field = LocalHighlightedFormField.current
	// Captured from the shared object on first composition and remembered, so later changes to
	// field.enabled do not alter this element's flag.
	val enabled by remember { mutableStateOf(field.enabled) }
	if (field.id == id) {
		// Clears the shared flag, so elements with this id composed afterwards read false. This
		// element keeps the value it already captured.
		field.enabled = false
		// Non-matching ids get the receiver modifier back unchanged.
		land(enabled).highlight(enabled)
	} else this
}
