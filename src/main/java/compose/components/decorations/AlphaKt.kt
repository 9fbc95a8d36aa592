/*
 * Fades content in by animating its alpha from one value to another, with a tween by default.
 */
package compose.components.decorations

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.alpha as drawAlpha

fun Modifier.alpha(
    from: Float = 0f,
    to: Float = 1f,
    animationSpec: AnimationSpec<Float> = defaultTween()
): Modifier = composed { // composed для доступа к Composable-API
    // remember keeps one Animatable across recompositions, so a later change of from does not
    // reset it.
    val alpha = remember { Animatable(from) }

    // Keyed on from and to, so changing either restarts the animation from the current value
    // toward to.
    LaunchedEffect(from, to) {
        alpha.animateTo(targetValue = to, animationSpec = animationSpec)
    }

    // Reading alpha.value here recomposes this modifier on each animation frame.
    return@composed this.drawAlpha(alpha.value)
}
