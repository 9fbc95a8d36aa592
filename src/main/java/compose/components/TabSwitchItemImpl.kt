/*
 * Holds one tab's settings as a plain value that implements TabSwitchItem. Defaults let callers
 * set only the tab content and the body.
 */
package compose.components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle

/**
 * As a data class, equality checks every property, and it compares the composable lambdas as
 * objects.
 */
data class TabSwitchItemImpl(
    override val tabContent: @Composable (TextStyle) -> Unit,
    override val modifier: Modifier = Modifier,
    override val badge: String? = null,
    override val tooltip: (@Composable () -> Unit)? = null,
    override val scrollable: Boolean = true,
    override val enabled: Boolean = true,
    override val contentPadding: PaddingValues = DefaultTabSwitchContentPadding,
    override val content: @Composable () -> Unit,
) : TabSwitchItem
