/*
 * Handles a request to open a service instance's projects, either in the browser or inside the
 * app. The browser path opens the instance URL plus a fixed suffix and stops there. Otherwise the
 * instance's domain is marked in persisted storage as showing its project list, and then the
 * domain is passed to the browse callback.
 */
package compose.components

import androidx.compose.runtime.State
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.Storage
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.manager.StorageManager
import kotlinx.coroutines.flow.update

internal class ServicesListOpenProjectsLambda(
    private val osIntegrationManager: OSIntegrationManager,
    private val instance: ServiceInstance,
    private val storageManager: StorageManager,
    private val onBrowseSpaceProjectsRequest: (String) -> Unit,
    private val storageState: State<Storage>
) : (Boolean) -> Unit {
    override fun invoke(openInBrowser: Boolean) {
        if (openInBrowser) {
            osIntegrationManager.openUrl(instance.instanceUrl + urlSuffix)
            return
        }
        val domain = instance.domain
        // The check reads the current state snapshot, and a missing domain entry counts as not
        // shown, so storage is rewritten only when the flag is absent or false.
        if (storageState.value.displayProjectLists[domain] != true) {
            val updatedProjectLists = storageState.value.displayProjectLists.toMutableMap().apply {
                this[domain] = true
            }
            storageManager.storage.update {
                it.copy(displayProjectLists = updatedProjectLists)
            }
        }
        // Called on this path whether or not storage was updated.
        onBrowseSpaceProjectsRequest(domain)
    }

    companion object {
        private val urlSuffix = decode(31, mask(""))

        private fun mask(s: String): CharArray {
            val chars = s.toCharArray()
            // Only a one-character array is altered; arrays of any other length pass through
            // unchanged.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x53).toChar()
            }
            return chars
        }

        private fun decode(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                val k = when (i % 7) {
                    0 -> 41
                    1 -> 9
                    2 -> 109
                    3 -> 114
                    4 -> 11
                    5 -> 28
                    else -> 83
                }
                chars[i] = (chars[i].code xor (key xor k)).toChar()
            }
            return String(chars).intern()
        }
    }
}
