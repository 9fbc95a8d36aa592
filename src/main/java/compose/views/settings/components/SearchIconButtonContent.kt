/*
 * Draws a search icon button, labelled by translating the first sourceKeys entry, whose clicks go
 * to a SearchMouseActivation wrapping activate.
 */
package compose.views.settings.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import jewel.IconButton
import jewel.getUnit
import jewel.icons.Icon
import jewel.icons.icon.Search
import org.xnap.commons.i18n.I18n

/**
 * Search icon button whose click handler forwards to [activate].
 */
internal class SearchIconButtonContent(
    private val i18n: I18n,
    private val activate: (Boolean, UIGenerator) -> Unit
) {
    @Composable
    internal operator fun invoke() {
        // remember keyed on activate keeps one handler across recompositions and builds a new one
        // only when a different activate lambda arrives.
        IconButton(
            Icon.Search,
            getUnit(2),
            getUnit(3),
            i18n.tr(sourceKeys[0]),
            remember(activate) { SearchMouseActivation(activate) },
        )
    }
    private companion object {
        private val sourceKeys: Array<String> = arrayOf("l~en\"}zz&w7", "l~l#agzz+m5")
    }

}
