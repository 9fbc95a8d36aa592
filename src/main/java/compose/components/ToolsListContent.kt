/*
 * Renders the tools list as up to four collapsible sections (installed, manually installed,
 * automatically installed and available), each drawn only when its list is non-empty. For the
 * manual, automatic and available sections, a non-null enforced MutableState override decides
 * expansion; when it is null, the matching flag from the current Storage does. Header clicks go to
 * toggle actions built from the coroutine scope, that override state and the storage manager. The
 * available section also records whether its expand or collapse animation is running and hands
 * that flag to its content.
 */
package compose.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.Storage
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.manager.StatisticsManager
import com.jetbrains.toolbox.manager.StorageManager

import compose.components.layout.CollapsibleColumn

import kotlinx.coroutines.CoroutineScope

import org.xnap.commons.i18n.I18n

/**
 * Holds every list, state holder and callback the sections need and does nothing until invoke runs
 * inside a composition.
 */
internal class ToolsListContent(
    private val installedTools: List<ToolItem>,
    private val manuallyInstalledTools: List<ApplicationManagerModelLocalEntryModel>,
    private val automaticallyInstalledTools: List<ApplicationManagerModelLocalEntryModel>,
    private val availableTools: List<ApplicationManagerModelRemoteEntryModel>,
    private val i18n: I18n,
    private val enforcedAvailableToolsVisibility: MutableState<Boolean?>,
    private val storage: State<Storage>,
    private val filter: String,
    private val model: ModelJson,
    private val applicationManager: ApplicationManager,
    private val statisticsManager: StatisticsManager,
    private val uninstallingToolState: MutableState<ToolUninstallInfo?>,
    private val selectedIndex: MutableState<Int>,
    private val enforcedManualToolsVisibility: MutableState<Boolean?>,
    private val scope: CoroutineScope,
    private val storageManager: StorageManager,
    private val onToolLaunching: () -> Unit,
    private val onToolLaunched: () -> Unit,
    private val enforcedAutoToolsVisibility: MutableState<Boolean?>,
    private val readyToInstallTools: List<ApplicationManagerModelRemoteEntryModel>,
    private val anyUnseenFreshTools: Boolean,
    private val onToolInstalling: () -> Unit,
    private val dirty: Int,
) {
    @Composable
    operator fun invoke() {
        // These emptiness flags gate the sections below and are also passed into the section
        // contents, so each content is told which other sections exist.
        val hasInstalled = installedTools.isNotEmpty()
        val hasManual = manuallyInstalledTools.isNotEmpty()
        val hasAutomatic = automaticallyInstalledTools.isNotEmpty()
        val hasAvailable = availableTools.isNotEmpty()

        if (hasInstalled) {
            // The title comes from I18n.trc with table entry 5 as the context comment and entry 0
            // as the text, so both entries must be filled before the first composition.
            val title = i18n.trc(decodedStrings[5], decodedStrings[0])
            // With enabled = false and a no-op header click, the user cannot collapse this
            // section; ToolsListFadeContent fills the custom slot beside the title.
            CollapsibleColumn(
                title = title,
                onHeaderClick = ToolsListNoOp,
                enabled = false,
                customContent = { ToolsListFadeContent(filter, model, i18n, applicationManager, statisticsManager) },
                expandedContent = { InstalledToolsContent(installedTools, hasManual, hasAutomatic, hasAvailable, uninstallingToolState, selectedIndex) },
            )
        }

        if (hasManual) {
            // An enforced non-null value wins over the stored setting, so enforced false with
            // stored true still collapses the section; only null falls back to storage.
            val configuredVisibility = enforcedManualToolsVisibility.value
                ?: storage.value.displayManuallyInstalledTools
            CollapsibleColumn(
                titleContent = { ToolsListHeaderContent(model, enforcedManualToolsVisibility, storage, i18n)() },
                onHeaderClick = ToolsListToggleAction(scope, enforcedManualToolsVisibility, storageManager),
                expanded = configuredVisibility,
                expandedContent = { ToolsListManualToolsContent(manuallyInstalledTools, uninstallingToolState, hasAutomatic, hasAvailable, onToolLaunching, applicationManager, statisticsManager, onToolLaunched)(this) },
            )
        }

        if (hasAutomatic) {
            val configuredVisibility = enforcedAutoToolsVisibility.value
                ?: storage.value.displayAutomaticallyInstalledTools
            // Built outside the expandedContent lambda, so a fresh content object is created on
            // every invoke and the lambda only calls it.
            val autoToolsContent = InstalledToolsContent(automaticallyInstalledTools, hasAvailable, model, uninstallingToolState, onToolLaunching, applicationManager, statisticsManager, onToolLaunched)
            CollapsibleColumn(
                titleContent = { AutoToolsHeader(model, enforcedAutoToolsVisibility, storage, i18n)() },
                onHeaderClick = AutoToolsVisibilityToggle(scope, enforcedAutoToolsVisibility, storageManager),
                expanded = configuredVisibility,
                expandedContent = { autoToolsContent(this) },
            )
        }

        // With nothing available, the method returns before any remember call below, so the
        // available section adds no state to the composition.
        if (!hasAvailable) {
            return
        }

        val hideAvailableTools = HideAvailableToolsAction(scope, enforcedAvailableToolsVisibility, storageManager)
        // Keyed on both holders, the derived state is rebuilt only when a holder is replaced,
        // while derivedStateOf re-reads both values on every change.
        val availableToolsVisible = remember(enforcedAvailableToolsVisibility, storage) {
            derivedStateOf { enforcedAvailableToolsVisibility.value ?: storage.value.displayAvailableTools }
        }
        // Set to true between animation start and end and passed to AvailableToolsContent, so the
        // content can see when a toggle animation is in progress.
        val togglingState = remember { mutableStateOf<Boolean>(false) }
        // Reading the value here makes this invoke recompose whenever the override or the stored
        // flag changes the derived result.
        val availableToolsExpanded = availableToolsVisible.readFlag()
        val availableToolsTitle = ReadyToolsHeaderContent(readyToInstallTools, anyUnseenFreshTools, availableToolsVisible, i18n, hideAvailableTools)
        // Remembered so the same callback instance survives recompositions; the Boolean argument
        // from the animation is ignored.
        val onAvailableToolsAnimationStart = remember(togglingState) { { _: Boolean -> togglingState.value = true } }
        val onAvailableToolsAnimationEnd = remember(togglingState) { { _: Boolean -> togglingState.value = false } }
        val availableToolsContent = AvailableToolsContent(availableTools, onToolInstalling, togglingState)
        CollapsibleColumn(
            titleContent = { availableToolsTitle() },
            onHeaderClick = hideAvailableTools,
            expanded = availableToolsExpanded,
            onAnimationStart = onAvailableToolsAnimationStart,
            onAnimationEnd = onAvailableToolsAnimationEnd,
            expandedContent = { availableToolsContent(this) },
        )
    }
    companion object {
        /**
         * Seven slots start as empty strings and are filled in order by init; this class reads
         * only indices 0 and 5.
         */
        private val decodedStrings = Array<String?>(7) { "" }

        /**
         * Each chunk starts one char after offset and is chunkSize long, and the char right after
         * it gives the next chunk's length. For example, with chunkSize 9 the chunk spans 0 until
         * 9, offset becomes 9, and packed[9] sets the length of the chunk starting at 10. When a
         * part runs out, the loop switches once to the second part with its own key and starting
         * size, then stops after that part ends.
         */
        init {
            // The table is packed in two parts of length-prefixed, XOR-masked chunks, each part with its own key.
            var count = 0
            var packed = ""
            var packedLength = packed.length
            var chunkSize = 9
            var offset = -1
            var key = 65
            var lastPart = false

            while (true) {
                offset++
                val chunk = packed.substring(offset, minOf(offset + chunkSize, packed.length))
                decodedStrings[count++] = decodeChunk(key, unmaskShortChunk(chunk))
                offset += chunkSize

                if (offset < packedLength) {
                    chunkSize = packed[offset].code
                    continue
                }
                if (lastPart) {
                    break
                }

                lastPart = true
                packed = ""
                packedLength = packed.length
                chunkSize = 33
                offset = -1
                key = 112
            }
        }

        /**
         * Only one-char chunks get an extra XOR with 0x55 before the shared pass; longer chunks
         * are returned unchanged.
         */
        private fun unmaskShortChunk(chunk: String): CharArray {
            val rawData = chunk.toCharArray()
            if (rawData.size == 1) {
                rawData[0] = (rawData[0].code xor 0x55).toChar()
            }
            return rawData
        }

        private fun decodeChunk(key: Int, chars: CharArray): String {
            for (index in chars.indices) {
                // The mask cycles with period 7 and is combined with the key, so at index 8 the
                // mask is 21 and with key 65 each char is XORed with 84.
                val mask = when (index % 7) {
                    0 -> 55
                    1 -> 21
                    2 -> 56
                    3 -> 10
                    4 -> 38
                    5 -> 83
                    else -> 85
                }
                chars[index] = (chars[index].code xor (key xor mask)).toChar()
            }
            // Interning returns the canonical pooled instance, so equal table entries share one
            // String object.
            return String(chars).intern()
        }

        internal fun State<Boolean>.readFlag(): Boolean = value

        /**
         * The cast reads through the State view and returns the same value the holder stores.
         */
        internal fun MutableState<Boolean>.readFlag(): Boolean = (this as State<Boolean>).value

        internal fun MutableState<Boolean>.writeFlag(enabled: Boolean) {
            value = enabled
        }
    }
}
