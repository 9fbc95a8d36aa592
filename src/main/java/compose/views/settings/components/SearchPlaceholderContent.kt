/*
 * Composable box-scope content that lays out the placeholder string and then the secondary text
 * from Search.toString() in one row.
 */
package compose.views.settings.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import compose.components.decorations.SecondaryText
import compose.navigation.Search
import jewel.unit

@Suppress("unused")
internal class SearchPlaceholderContent(private val placeholder: String) : @Composable (BoxScope) -> Unit {
    @Composable
    override fun invoke(boxScope: BoxScope) {
        with(boxScope) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // alignByBaseline overrides the row's top alignment for both children, so the two
                // differently styled strings share one text baseline. The one-unit end padding
                // keeps them apart.
                Text(
                    modifier = Modifier.alignByBaseline().padding(end = 1.unit),
                    text = placeholder,
                )
                SecondaryText(
                    modifier = Modifier.alignByBaseline(),
                    text = Search.toString(),
                )
            }
        }
    }
}
