package compose.views.settings.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextLayoutResult

// Stores the most recent layout of the troubleshooting text.
internal class TroubleshootingLayoutHandler(
    private val layoutResult: MutableState<TextLayoutResult?>,
) : Function1<TextLayoutResult, Unit> {

    override fun invoke(layoutResultParameter: TextLayoutResult) {
        layoutResult.value = layoutResultParameter
    }
}
