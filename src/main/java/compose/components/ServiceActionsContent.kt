/*
 * Renders one action button in a row for a service, and the behaviour depends on whether the
 * service requires login. If it does, the click only sets the caller-owned dialog flag to true,
 * and whoever reads that state shows the dialog. Otherwise the click logs a usage counter and then
 * launches a connect through the service manager in the supplied scope. Button texts come from a
 * companion array that is XOR-decoded once when the class loads, and they are translated through
 * I18n on each composition.
 */
package compose.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.DataloreServiceConfig
import com.jetbrains.toolbox.datamodel.Service
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusEnums.UISource
import com.jetbrains.toolbox.manager.ServiceManager
import com.jetbrains.toolbox.manager.StatisticsManager
import jewel.Button
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.xnap.commons.i18n.I18n

internal class ServiceActionsContent(
    private val service: Service<out ServiceInstance>,
    private val i18n: I18n,
    private val connectServiceDialogStateDelegate: MutableState<Boolean>,
    private val statisticsManager: StatisticsManager,
    private val localScope: CoroutineScope,
    private val serviceManager: ServiceManager,
    private val osIntegrationManager: OSIntegrationManager,
) {
    @Composable
    operator fun RowScope.invoke() {
        if (service.requiresLogin) {
            Button(
                textContent = i18n.tr(localizedLabels[5]),
                onClick = {
                    connectServiceDialogStateDelegate.value = true
                },
            )
        } else {
            Button(
                textContent = i18n.tr(localizedLabels[0]),
                onClick = {
                    statisticsManager.logger.logVararg(Fus.Counters.UI.servicesActions, {
                        // The builder fields record an add, made with the mouse, from the services
                        // tab. The counter is written before the connect is launched, so it is
                        // logged even if connecting later fails.
                        action = UIAction.ADD
                        generator = UIGenerator.MOUSE
                        // The qualified reference is needed because the builder receiver has its
                        // own service property, and an unqualified name would resolve to that.
                        `service` = this@ServiceActionsContent.service.fusId
                        source = UISource.SERVICE_TAB
                    })
                    localScope.launch {
                        // The connect runs in a coroutine of localScope, so the click handler
                        // returns at once. Each click builds a new DataloreServiceConfig around
                        // the OS integration manager.
                        serviceManager.connect(service.id, DataloreServiceConfig(osIntegrationManager))
                    }
                },
            )
        }
    }

    companion object {
        // Strings are kept XOR-encoded in two blocks and decoded once when the class is loaded
        private val localizedLabels: Array<String> = Array(6) { "" }.also { labels ->
            val next = decodeChunks("", 5, 96, labels, 0)
            // The second block starts at the index the first block returned, so its strings follow
            // the first block's strings in the same array. Together the two blocks must fit the
            // six slots.
            decodeChunks("", 16, 26, labels, next)
        }

        // Each chunk is preceded by a char holding its length, except the first one
        private fun decodeChunks(encoded: String, firstLength: Int, key: Int, into: Array<String>, start: Int): Int {
            var index = start
            var chunkLength = firstLength
            var position = 0
            // For example, with a 9-char input and firstLength 5, chars 0–4 form the first string
            // and the char at 5 gives the next length, say 3. Chars 6–8 then form the second
            // string, and position 9 ends the loop.
            while (true) {
                // minOf clamps a chunk whose stated length runs past the end, so substring cannot
                // overrun on the final chunk.
                into[index++] = decodeString(key, decodeChars(encoded.substring(position, minOf(position + chunkLength, encoded.length))))
                position += chunkLength
                if (position >= encoded.length) {
                    return index
                }
                chunkLength = encoded[position].code
                position++
            }
        }

        private fun decodeChars(s: String): CharArray {
            val chars = s.toCharArray()
            // Only a chunk of exactly one char gets this extra XOR with 0x5c, applied before the
            // per-position XOR in decodeString.
            if (chars.size == 1) {
                chars[0] = (chars[0].code xor 0x5c).toChar()
            }
            return chars
        }

        private fun decodeString(key: Int, chars: CharArray): String {
            for (i in chars.indices) {
                // The mask repeats every 7 chars and is combined with the block key. For example,
                // char 9 gives 9 % 7 = 2, so it is XORed with key xor 72.
                val mask = when (i % 7) {
                    0 -> 98
                    1 -> 16
                    2 -> 72
                    3 -> 126
                    4 -> 36
                    5 -> 18
                    else -> 92
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar()
            }
            return String(chars).intern()
        }
    }
}
