/*
 * Renders the sign-in error as a function object usable as animated-visibility content. It reads
 * the shared error message state and, when a message is present, shows its translated text in the
 * theme's onError color.
 */
package compose.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import org.xnap.commons.i18n.I18n

private class SignInErrorContent(
    private val i18n: I18n,
    private val errorMessageState: MutableState<String?>
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(visibilityScope:
        AnimatedVisibilityScope
    ) {
        // A null message renders nothing, so the content is empty when no error is set.
        getErrorMessage(errorMessageState)?.let {
            val text = i18n.tr(it)
            val textColor = MaterialTheme.colors.onError
            Text(
                text,
                color = textColor
            )
        }
    }
}
