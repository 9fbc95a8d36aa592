package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import compose.components.Loader
import org.xnap.commons.i18n.I18n

internal class ToolsSectionLoaderContent(
  private val i18n: I18n
) : @Composable (AnimatedVisibilityScope) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        // Loader keeps its default color and modifier; the label is the section's label
        Loader(content = ToolsSectionLabel(i18n))
    }
}
