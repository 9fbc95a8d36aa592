package compose.components.form

import androidx.compose.runtime.Composable

private class BooleanPreferenceInlineContent(private val content: @Composable () -> Unit) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        content()
    }
}
