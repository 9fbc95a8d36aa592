/*
 * Composable row slot that shows the given service's name as a single Text, taking the RowScope a
 * Row content lambda supplies.
 */
package compose.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

import com.jetbrains.toolbox.datamodel.ServiceInfo

class ServicesListItemTitle(
    private val serviceInfo: ServiceInfo,
) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(scope: RowScope) {
        Text(text = serviceInfo.name)
    }
}
