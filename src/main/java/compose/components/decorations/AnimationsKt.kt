package compose.components.decorations

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut

/** Стандартная длительность анимаций в мс */
const val DEFAULT_ANIMATION_DURATION = 250

/** Быстрая длительность анимаций в мс */
const val FAST_ANIMATION_DURATION = 120

val DEFAULT_ANIMATION_EASING: Easing = FastOutSlowInEasing

/** [EnterTransition] появления элемента по умолчанию */
val DefaultEnterTransition: EnterTransition = fadeIn(
    animationSpec = defaultTween(),
    initialAlpha = 0f // Начальный уровень прозрачности появления
)

/** [ExitTransition] исчезания элемента по умолчанию */
val DefaultExitTransition: ExitTransition = fadeOut(
    animationSpec = defaultTween(),
    targetAlpha = 0f // Конечный уровень прозрачности исчезания
)

fun <T> defaultTween(
    durationMillis: Int = DEFAULT_ANIMATION_DURATION,
    easing: Easing = DEFAULT_ANIMATION_EASING,
    delayMillis: Int = 0
): TweenSpec<T> = tween(
    durationMillis = durationMillis,
    easing = easing,
    delayMillis = delayMillis
)
