/*
 * Builds an expand/collapse switch from two FadeInOut blocks stacked in one Column, driven by
 * opposite values of the expanded flag so that one block animates in while the other animates out.
 */
package compose.components.layout

import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import compose.components.decorations.FadeInOut
import compose.components.decorations.DefaultEnterTransition
import compose.components.decorations.DefaultExitTransition
import compose.components.decorations.defaultTween

// Shows expandedContent while expanded and, if given, collapsedContent otherwise,
// animating the switch with a fade and a vertical expand/shrink.
@Composable
fun AccordionSwitch(
    modifier: Modifier = Modifier,
    expanded: Boolean = true,
    onAnimationStart: ((Boolean) -> Unit)? = null,
    onAnimationEnd: ((Boolean) -> Unit)? = null,
    collapsedContent: @Composable (() -> Unit)? = null,
    expandedContent: @Composable () -> Unit
) {
    Column(
        modifier = modifier
    ) {
        // Only this block passes the animation start and end callbacks on, so they track the
        // expanded content alone.
        FadeInOut(
            visible = expanded,
            enter = DefaultEnterTransition + expandVertically(defaultTween()),
            exit = DefaultExitTransition + shrinkVertically(defaultTween()),
            onAnimationStart = onAnimationStart,
            onAnimationEnd = onAnimationEnd,
            content = { expandedContent() }
        )

        // Without collapsedContent, collapsing just shrinks the expanded block away and nothing is
        // shown in its place.
        collapsedContent?.let {
            // Visible is the negation of expanded, and both blocks share the same enter and exit
            // transitions.
            FadeInOut(
                visible = !expanded,
                enter = DefaultEnterTransition + expandVertically(defaultTween()),
                exit = DefaultExitTransition + shrinkVertically(defaultTween()),
                content = { collapsedContent() }
            )
        }
    }
}
