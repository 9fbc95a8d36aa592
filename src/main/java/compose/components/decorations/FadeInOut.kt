/*
 * Shows content with enter and exit animations driven by the visible flag, and reports when each
 * animation starts and ends. A remembered transition state feeds AnimatedVisibility, and a
 * remembered flag pairs each start callback with one end callback.
 */
package compose.components.decorations

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

@Composable
fun FadeInOut(
    visible: Boolean,
    modifier: Modifier = Modifier,
    enter: EnterTransition = DefaultEnterTransition,
    exit: ExitTransition = DefaultExitTransition,
    onAnimationStart: ((Boolean) -> Unit)? = null,
    onAnimationEnd: ((Boolean) -> Unit)? = null,
    content: @Composable AnimatedVisibilityScope.() -> Unit
) {
    // Remembered so one transition state survives recomposition; resetting targetState on each
    // call makes a change of visible start an animation.
    val visibleState =
        remember { MutableTransitionState(visible) }
            .apply { targetState = visible }

    // True while an animation has been reported as started but not yet as ended
    val animatedState = remember { mutableStateOf(false) }

    AnimatedVisibility(
        visibleState = visibleState,
        modifier = modifier,
        enter = enter,
        exit = exit,
        content = content
    )

    // After composition, clears the flag and reports the end with the settled currentState, only
    // when a start was reported.
    if (visibleState.isIdle) {
        if (animatedState.value) {
            SideEffect {
                animatedState.value = false
                onAnimationEnd?.invoke(visibleState.currentState)
            }
        }
    }
    if (!visibleState.isIdle) {
        // The flag keeps repeated non-idle recompositions from calling onAnimationStart more than
        // once per animation.
        SideEffect {
            if (!animatedState.value) onAnimationStart?.invoke(visibleState.currentState)
            animatedState.value = true
        }

    }

}
