/*
 * Renders a link whose text is the configured company name and whose target is the configured
 * server URL, in body3 style.
 */
package views

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import com.jetbrains.tbe.config.machine.TbeMachineConfig
import compose.components.Link
import jewel.body3

class ConfigLink(
    private val actualConfig: TbeMachineConfig
) {
    @Composable
    operator fun invoke() {
        Link(
            text = actualConfig.companyName,
            style = MaterialTheme.typography.body3,
            url = actualConfig.tbeServerUrl
        )
    }
}
