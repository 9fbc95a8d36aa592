/*
 * Holds two composable lambdas for animated-visibility content: one renders Loader and the other
 * renders AnonymousCard.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import compose.components.Loader

object ComposableSingletonsAccountCardKt {

    internal var lambda_1: @Composable AnimatedVisibilityScope.() -> Unit = {
        Loader()
    }

    internal var lambda_2: @Composable AnimatedVisibilityScope.() -> Unit = {
        AnonymousCard()
    }
}
