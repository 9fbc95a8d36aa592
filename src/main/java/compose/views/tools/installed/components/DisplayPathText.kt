/*
 * Shows a tool's display path as text within a row. The text is kept at least COPY_BUTTON_SIZE
 * tall, the height of the copy button.
 */
package compose.views.tools.installed.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import components.COPY_BUTTON_SIZE

@Composable
internal fun RowScope.DisplayPathText( tool: ApplicationManagerModelLocalEntryModel) {
    Text(
        modifier = Modifier.heightIn(min = COPY_BUTTON_SIZE),
        text = tool.displayPath
    )
}
