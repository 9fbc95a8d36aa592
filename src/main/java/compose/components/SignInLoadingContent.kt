package compose.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material.LocalTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import org.xnap.commons.i18n.I18n

private val strings = decryptStrings("")

private class SignInLoadingContent(
    private val i18n: I18n
) : (AnimatedVisibilityScope, Composer, Int) -> Unit {
    @Composable
    override fun invoke(visibilityScope:
        AnimatedVisibilityScope, composer: Composer, i: Int
    ) {
        val text = i18n.tr(strings[0])
        val style = LocalTextStyle.current
        Loader(
            text,
            style = style
        )
    }
}
