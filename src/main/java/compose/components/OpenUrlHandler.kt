/*
 * Wraps the OS integration manager as a (String) -> Unit that opens each URL given.
 */
package compose.components

import com.jetbrains.toolbox.OSIntegrationManager

class OpenUrlHandler(private val osIntegrationManager: OSIntegrationManager) : (String) -> Unit {
    override fun invoke(url: String) {
        osIntegrationManager.openUrl(url)
    }
}
