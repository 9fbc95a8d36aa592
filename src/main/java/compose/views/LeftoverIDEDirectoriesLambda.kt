/*
 * Renders a panel that lists leftover directories grouped by application, with a delete button per
 * application and confirmation dialogs for single-application and delete-all removal. Content
 * reads three MutableState values shared with its caller. When noDirectoriesVisibleState is true
 * it shows only a message. Otherwise it may compose a per-application dialog and a delete-all
 * dialog, then the list itself. Each button and dialog gets its own action object holding the
 * relevant state and managers. Every visible string is looked up by index in a companion table
 * that is built once when the class loads.
 */
package compose.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.humanFileSize
import com.jetbrains.toolbox.datamodel.DirectoryInfo
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo.Companion.Application
import com.jetbrains.toolbox.i18n.tra
import com.jetbrains.toolbox.manager.StatisticsManager

import compose.components.Dialog
import compose.components.decorations.SecondaryText
import compose.jewel.TooltipArea

import java.time.Instant

import jewel.Button
import jewel.unit

import kotlinx.coroutines.CoroutineScope

import org.xnap.commons.i18n.I18n

/**
 * Holds everything Content needs: shared UI flags, the directory data grouped per application,
 * per-application totals in combinedInfos, and the managers passed on to the actions and rows.
 * Because Content reads the MutableState values, Compose recomposes it whenever the caller or an
 * action changes them.
 */
class LeftoverIDEDirectoriesLambda(
    private val i18n: I18n,
    private val confirmDeleteAllState: MutableState<Boolean>,
    private val noDirectoriesVisibleState: MutableState<Boolean>,
    private val confirmDeleteState: MutableState<Application?>,
    private val groupedDirectoryInfos: Map<Application, List<LeftoverIDEDirectoryInfo>>,
    private val statisticsManager: StatisticsManager,
    private val diskUsageManager: ApplicationDiskUsage,
    private val leftoverIDEDirectoryInfos: List<LeftoverIDEDirectoryInfo>,
    private val applications: List<Application>,
    private val combinedInfos: Map<Application, DirectoryInfo?>,
    private val osIntegrationManager: OSIntegrationManager,
    private val localScope: CoroutineScope
) {
    
    /**
     * Chooses between the empty message and the full view from noDirectoriesVisibleState. In the
     * full view, confirmation dialogs are composed before the list, so when both confirm states
     * are set, both dialogs appear in the same pass.
     */
    @Composable
    fun Content() {
        if (noDirectoriesVisibleState.value) {
            NoDirectoriesMessage()
        } else {
            // Reads the state once, so the lookup and the dialog both use the same application
            // even if the state changes during composition.
            val confirmApp = confirmDeleteState.value
            if (confirmApp != null) {
                val list: List<LeftoverIDEDirectoryInfo>? = groupedDirectoryInfos[confirmApp]
                // An empty group is treated like a missing one, and no dialog is shown in either
                // case. For example, a confirmApp mapped to an empty list gives a null cInfo, and
                // confirmDeleteState stays set without a visible dialog.
                val cInfo: List<LeftoverIDEDirectoryInfo>? = if (list?.isNotEmpty() == true) list else null
                if (cInfo != null) {
                    // trn picks the singular or plural template from the directory count. Under
                    // English rules, one directory picks stringTable[23] and three pick
                    // stringTable[20]. tra then fills the stringTable[13] placeholder with the
                    // application's full name.
                    val title = i18n.tra(
                        i18n.trn(stringTable[23], stringTable[20], cInfo.size.toLong()),
                        *arrayOf(stringTable[13] to confirmApp.fullName)
                    )
                    val description = i18n.tr(stringTable[24])
                    val content = i18n.tr(stringTable[26])
                    // The confirm action receives only the non-empty directory list for this
                    // application, plus confirmDeleteState. The dismiss action receives the
                    // application and the same state.
                    Dialog(
                        title = title,
                        text = description,
                        onPrimaryAction = LeftoverDeleteAction(
                            statisticsManager = statisticsManager,
                            infos = cInfo,
                            diskUsageManager = diskUsageManager,
                            application = confirmApp,
                            confirmDeleteState = confirmDeleteState
                        ),
                        primaryButton = content,
                        dismissButton = i18n.tr(stringTable[1]),
                        onDismissAction = LeftoverDeleteLogAction(
                            application = confirmApp,
                            confirmDeleteState = confirmDeleteState
                        )
                    )
                }
            }

            // Show global confirmation dialog for Delete All
            if (confirmDeleteAllState.value) {
                // Shown only while confirmDeleteAllState is true. Its confirm action gets the full
                // leftoverIDEDirectoryInfos list instead of one application's group.
                val title = i18n.tr(stringTable[10])
                val description = i18n.tr(stringTable[6])
                Dialog(
                    title = title,
                    text = description,
                    onPrimaryAction = `LeftoverIDEDirectoriesKt$LeftoverIDEDirectories$3$2`(
                        statisticsManager = statisticsManager,
                        leftoverIDEDirectoryInfos = leftoverIDEDirectoryInfos,
                        diskUsageManager = diskUsageManager,
                        confirmDeleteAllState = confirmDeleteAllState
                    ),
                    primaryButton = i18n.tr(stringTable[17]),
                    dismissButton = i18n.tr(stringTable[4]),
                    onDismissAction = remember(confirmDeleteAllState) {
                        // Wrapping this in remember, keyed on confirmDeleteAllState, keeps one
                        // dismiss action instance across recompositions until a different state
                        // object is passed. The primary action, by contrast, is created anew on
                        // each recomposition.
                        `LeftoverIDEDirectoriesKt$LeftoverIDEDirectories$3$3$1`(confirmDeleteAllState = confirmDeleteAllState)
                    }
                )
            }

            // Main content
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Rows follow the order of applications. An application is skipped entirely if it
                // has no group, an empty group, or no entry in combinedInfos.
                applications.forEachIndexed { index, app ->
                    val list: List<LeftoverIDEDirectoryInfo>? = groupedDirectoryInfos[app]
                    val appDirs: List<LeftoverIDEDirectoryInfo>? = if (list?.isNotEmpty() == true) list else null
                    if (appDirs != null) {
                        // combinedInfos supplies the totals shown in the header. A null entry
                        // hides both the header and that application's directory paths.
                        val combined = combinedInfos[app]
                        if (combined != null) {
                            if (index > 0) {
                                // Adds vertical space before every application whose position in
                                // applications is above zero.
                                Spacer(Modifier.height(2.unit))
                            }
                            
                            // App header
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                // App info
                                Row(
                                    modifier = Modifier.weight(1f).alignByBaseline(),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.Top
                                ) {
                                    Column(
                                        verticalArrangement = Arrangement.Top,
                                        horizontalAlignment = Alignment.Start
                                    ) {
                                        // Application name in bold body text, which forms the
                                        // first line of the header.
                                        Text(
                                            text = app.fullName,
                                            style = MaterialTheme.typography.body1.copy(fontWeight = FontWeight.Bold)
                                        )
                                        
                                        Spacer(Modifier.height(0.75.unit))
                                        
                                        Row(
                                            horizontalArrangement = Arrangement.Start,
                                            verticalAlignment = Alignment.Top
                                        ) {
                                            // Total size from combinedInfos, formatted by
                                            // humanFileSize from the raw combined.size value.
                                            SecondaryText(
                                                text = humanFileSize(combined.size, 1),
                                                style = MaterialTheme.typography.body2
                                            )
                                            // Instant.EPOCH serves as the marker for "no
                                            // modification time". In that case both the spacer and
                                            // the relative-time text are left out, and only the
                                            // size is shown.
                                            if (combined.lastModified != Instant.EPOCH) {
                                                Spacer(Modifier.width(1.unit))
                                                // Converts lastModified to epoch milliseconds for
                                                // unnamed.humanizedRelativeTime, then inserts the
                                                // result at the stringTable[5] placeholder of
                                                // template stringTable[32].
                                                val text = i18n.tra(
                                                    stringTable[32],
                                                    *arrayOf(
                                                        stringTable[5] to unnamed.humanizedRelativeTime(
                                                            combined.lastModified.toEpochMilli()
                                                        )
                                                    )
                                                )
                                                SecondaryText(
                                                    text = text,
                                                    style = MaterialTheme.typography.body2
                                                )
                                            }
                                        }
                                    }
                                }
                                
                                // Delete button
                                Row(
                                    modifier = Modifier.padding(start = 0.5.unit).alignByBaseline(),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.Top
                                ) {
                                    // The button's click action gets this application and
                                    // confirmDeleteState, which is the state the per-application
                                    // dialog above is driven by.
                                    Button(
                                        i18n.tr(stringTable[7]),
                                        `LeftoverIDEDirectoriesKt$LeftoverIDEDirectories$3$4$1$1$2$1`(
                                            application = app,
                                            confirmDeleteState = confirmDeleteState
                                        )
                                    )
                                }
                            }

                            // Show individual directory paths
                            appDirs.forEach { dir ->
                                Spacer(Modifier.height(0.75.unit))
                                // One full-width row per directory in the application's group,
                                // each preceded by a 0.75-unit spacer.
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.Top
                                ) {

                                    // The tooltip text is built again for every directory row. It
                                    // asks osIntegrationManager for the file manager name and
                                    // places it at the stringTable[15] placeholder.
                                    TooltipArea(
                                        tooltipText = (i18n.tra(
                                            stringTable[12], *arrayOf(
                                                stringTable[15] to osIntegrationManager.getFileManagerName()
                                            )
                                        ))
                                    ) {
                                        // The row receives the coroutine scope and managers, so
                                        // any work it starts runs in localScope.
                                        LeftoverDirectoryRow(
                                            leftoverIDEDirectoryInfo = dir,
                                            statisticsManager = statisticsManager,
                                            localScope = localScope,
                                            osIntegrationManager = osIntegrationManager
                                        )
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Builds the string table used by Content. Lookups by index only work if each entry sits at
     * the position Content expects.
     */
    companion object {
        // Strings are kept XOR-encoded in length-prefixed chunks and decoded once on class load
        private val stringTable: Array<String> = run {
            // Holds 33 entries filled in order through count. The two sources together must yield
            // at most 33 chunks, or the write overflows the array. Any unfilled entries stay as
            // empty strings.
            val table = Array(33) { "" }
            var count = 0
            var encoded = ""
            var length = encoded.length
            // The first chunk's length is given here. Every later length is read from the
            // character right after the previous chunk.
            var chunkLength = 17
            var index = -1
            var key = 100
            var lastPart = false
            while (true) {
                // Starting index at -1 and incrementing it skips the length character that
                // precedes each chunk. Trace: the first pass reads characters 0 to 16. index then
                // becomes 17, the character at 17 gives the next length, and the next chunk starts
                // at 18.
                index++
                table[count++] = decode(key, prepare(encoded.substring(index, minOf(index + chunkLength, encoded.length))))
                index += chunkLength
                // If characters remain, the next chunk is read with the new length. Otherwise the
                // loop either stops or switches to the second source.
                if (index < length) {
                    chunkLength = encoded[index].code
                    continue
                }
                // The second time a source runs out, the loop ends, so exactly two sources are
                // processed.
                if (lastPart) break
                lastPart = true
                // Switching sources resets the cursor, sets the first chunk length to 24, and
                // changes the key to 114 for the chunks that follow.
                encoded = ""
                length = encoded.length
                chunkLength = 24
                index = -1
                key = 114
            }
            table
        }

        /**
         * Applies an extra XOR with 't' only to chunks of exactly one character. Longer chunks
         * pass through unchanged, and an empty chunk yields an empty array.
         */
        private fun prepare(chunk: String): CharArray {
            val charArray = chunk.toCharArray()
            if (charArray.size == 1) {
                charArray[0] = (charArray[0].code xor 't'.code).toChar()
            }
            return charArray
        }

        /**
         * XORs each character with the key combined with a mask chosen by the character's position
         * modulo 7. For example, position 8 uses the mask for remainder 1. Positions 1 and 6 share
         * a mask value.
         */
        private fun decode(key: Int, charArray: CharArray): String {
            for (i in charArray.indices) {
                val mask = when (i % 7) {
                    0 -> 3
                    1 -> 116
                    2 -> 60
                    3 -> 25
                    4 -> 59
                    5 -> 106
                    else -> 116
                }
                charArray[i] = (charArray[i].code xor (key xor mask)).toChar()
            }
            // Interning makes equal decoded strings share one instance from the JVM string pool.
            return String(charArray).intern()
        }
    }
}
