/*
 * Wraps the enterprise authentication warning composable in a class that holds the machine config,
 * so callers render it through Content().
 */
package views

import androidx.compose.runtime.Composable
import com.jetbrains.tbe.config.machine.TbeMachineConfig

internal class EnterpriseWarningContent(
    private val actualConfig: TbeMachineConfig
) {

    @Composable
    @Suppress("ComposableNaming")
    fun Content() {
        run {
            EnterpriseAuthenticationWarning(actualConfig)
        }
    }
}
