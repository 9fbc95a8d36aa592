package compose.views.settings.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import compose.components.Loader
import org.xnap.commons.i18n.I18n

internal class ToolsSectionLoaderContent(
  private val i18n: I18n
) : (AnimatedVisibilityScope, Composer, Int) -> Unit {
    @Suppress("UNCHECKED_CAST")
    @Composable
    override fun invoke(
      scope: AnimatedVisibilityScope,
      composer: Composer,
      value: Int
    ) {
        // Loader keeps its default color and modifier; the label is a tracked composable lambda
        Loader(
            content = composableLambda(composer, -819903980, true, ToolsSectionLoaderLabel(i18n)) as @Composable () -> Unit
        )
    }
}
