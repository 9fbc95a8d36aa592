/*
 * Draws one entry of a lazy list of third-party libraries as a column with a name row and a
 * license row. Each name or license becomes a link when it has a URL and a plain label otherwise,
 * and the version sits to the right of the name. The first and last entries get
 * DEFAULT_BLINKER_HEIGHT of outer padding.
 */
package views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.jetbrains.toolbox.datamodel.ThirdPartyLibraries

import compose.components.DEFAULT_BLINKER_HEIGHT
import compose.components.Link

import jewel.Label
import jewel.PositionedLabels
import jewel.unit

/**
 * items supplies the entry drawn at each index, while thirdPartyLibraries only decides which index
 * counts as last.
 */
class ThirdPartyLibraryItem( // ktlint-disable standard
    val items: List<ThirdPartyLibraries.Library>,
    val thirdPartyLibraries: List<ThirdPartyLibraries.Library?>,
) {
    /**
     * index must be valid in items, or items[index] throws.
     */
    @Composable
    fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // Only compared with null below.
        val flags = flowFlags()
        val item = items[index]
        // With three libraries, index 0 gets DEFAULT_BLINKER_HEIGHT on top, index 2 gets it on the
        // bottom, and index 1 gets 1.unit on both sides.
        Column(
            modifier =
                Modifier.padding(
                    top = if (index == 0) DEFAULT_BLINKER_HEIGHT else 1.unit,
                    bottom = if (index == thirdPartyLibraries.size - 1) DEFAULT_BLINKER_HEIGHT else 1.unit,
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                modifier =
                    Modifier.padding(
                        vertical = 0.5.unit,
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // An empty URL gives no link target, so only a label is drawn.
                if (item.url.isNotEmpty()) {
                    Link(item.name, url = item.url)
                    // Without flags the plain label is shown as well.
                    if (flags == null) {
                        Label(item.name)
                    }
                } else {
                    Label(item.name)
                }
                PositionedLabels.right(item.version)
            }
            // The last entry ends its license row with 1.unit instead of 0.5.unit.
            Row(
                modifier =
                    Modifier.padding(
                        top = 0.5.unit,
                        bottom = if (index == thirdPartyLibraries.size - 1) 1.unit else 0.5.unit,
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // The license row makes the same link-or-label choice as the name row, based on
                // the license URL.
                if (item.license.url.isNotEmpty()) {
                    Link(item.license.name, url = item.license.url)
                    // Without flags the plain label is shown as well.
                    if (flags == null) {
                        Label(item.license.name)
                    }
                } else {
                    Label(item.license.name)
                }
            }
        }
    }
}
