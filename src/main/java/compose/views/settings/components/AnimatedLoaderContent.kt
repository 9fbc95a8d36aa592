/*
 * Composable callable that shows a Loader whose content is the translated secondary text from
 * SecondaryTextContent, using the same I18n instance.
 */
package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

import compose.components.Loader

import org.xnap.commons.i18n.I18n

class AnimatedLoaderContent(private val i18n: I18n) {

    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        Loader {
            // A new SecondaryTextContent is built on each recomposition and invoked at once.
            SecondaryTextContent(i18n)()
        }
    }

}
