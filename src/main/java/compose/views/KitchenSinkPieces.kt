/*
 * Lays out the catalogue's samples one under another, each wrapped by Piece in its own full-width
 * row with vertical padding, horizontal spacing and vertical centring. Samples called with this
 * receive that row's RowScope, so they can use row-only modifiers such as weight. The order of the
 * Piece calls is the order on screen.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import jewel.getUnit

// The catalogue's other samples, each in a row of its own below the controls.
@Composable
internal fun Pieces() {
    Piece { KitchenSink8(this) }
    Piece { kotlin20Compliance() }
    Piece { KitchenSinkLambda21() }
    Piece { KitchenSink24() }
    Piece { KitchenSink25() }
    Piece { KitchenSink26() }
    Piece { KitchenSink27() }
    Piece { ComposableSingletonsKitchenSink12(this) }
    Piece { ComposableSingletonsKitchenSinkKt28(this) }
    Piece { ComposableSingletonsKitchenSinkKt29(this) }
    Piece { KitchenSinkLambda3.invoke(this) }
    Piece { KitchenSinkLambda34.invoke(this) }
    Piece { with(KitchenSinkLambda4) { content() } }
    Piece { KitchenSinkButton47.invoke(this) }
    Piece { KitchenSinkButton48.invoke(this) }
    Piece { KitchenSinkButton49.invoke(this) }
    Piece { KitchenSinkLinkButton5.invoke(this) }
    Piece { KitchenSinkLinkButton6.invoke(this) }
    Piece { KitchenSinkLinkButton7.invoke(this) }
    Piece { KitchenSinkLambda10() }
    Piece { KitchenSinkLambda11() }
    Piece { KitchenSinkLambda13() }
    Piece { KitchenSinkLambda14() }
    Piece { KitchenSinkLambda16(this) }
    // These five calls share one row, so whatever they emit is placed side by side with the row's
    // spacing between them.
    Piece {
        KitchenSinkLambda30.invoke()
        KitchenSinkLambda31.invoke()
        KitchenSinkLambda32.invoke()
        KitchenSinkLambda33.invoke()
        KitchenSinkLambda35.invoke()
    }
    // the tab switch fills the height it is given: it gets a fixed one inside the scrolled catalogue
    Piece(Modifier.height(getUnit(8))) { KitchenSinkLambda36(this) }
    Piece { KitchenSink37(this) }
    // remember keeps the same KitchenSinkRowContent object on every recomposition instead of
    // building a new one on each pass.
    Piece { with(remember { KitchenSinkRowContent() }) { Content() } }
    Piece { KitchenSink39(this) }
    Piece { with(KitchenSinkLambda40) { content() } }
    Piece { KitchenSinkLambda41.content() }
    Piece { with(KitchenSinkLambda43) { content() } }
    Piece { ComposableSingletonsKitchenSinkKt42(this) }
    Piece { ComposableSingletonsKitchenSinkKt9(this) }
}

/**
 * The caller's modifier comes first in the chain and the padding after it, so a fixed height
 * passed in, like getUnit(8) above, includes the getUnit(1) of vertical padding on each side.
 */
@Composable
private fun Piece(modifier: Modifier = Modifier, content: @Composable RowScope.() -> Unit) {
    Row(
        modifier = modifier.padding(vertical = getUnit(1)).fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(getUnit(1)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The content runs with the Row's RowScope as its receiver, which is what the samples get
        // as this.
        content()
    }
}
