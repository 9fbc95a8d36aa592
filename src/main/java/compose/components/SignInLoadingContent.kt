/*
 * Supplies the content shown while sign-in is in progress, as a function object usable as
 * animated-visibility content: a Loader with a translated message in the current ambient text
 * style.
 */
package compose.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import org.xnap.commons.i18n.I18n

private val strings = decryptStrings("")

internal class SignInLoadingContent(
    private val i18n: I18n
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(visibilityScope:
        AnimatedVisibilityScope
    ) {
        // The message is the first entry of this file's string table, translated through i18n.
        val text = i18n.tr(strings[0])
        val style = LocalTextStyle.current
        Loader(
            text,
            textStyle = style
        )
    }
}
