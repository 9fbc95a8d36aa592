/*
 * Renders a tool's available versions as a plain vertical list of rows, one per remote feed item,
 * showing version, build, the released value, an install button, installed label or progress
 * indicator, and an overflow menu. ToolVersionsGrid collects the application manager's state,
 * matches each version to a local entry and hands it to GridItem. GridItem reports its button size
 * back so every row's action column gets one shared minimum width. GridMenu builds the overflow
 * options from the version and any installed copy and dispatches them by integer id. Labels and
 * test tags come from string tables built once at load time by XOR-unmasking packed text.
 */
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package compose.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.demo.LocalApplicationManager
import com.jetbrains.toolbox.demo.LocalI18n
import com.jetbrains.toolbox.demo.LocalStatisticsManager
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.i18n.trd

import compose.components.decorations.SecondaryText
import compose.views.tools.components.InstallProgress

import jewel.Button
import jewel.Dropdown
import jewel.DropdownItem
import jewel.body3
import jewel.unit

import navigation.LocalNavigator
import navigation.Screen

import unnamed.APP_HORIZONTAL_PADDING
import unnamed.HOVER_BACKGROUND

import kotlinx.coroutines.launch

@Composable
fun ToolVersionsGrid(
    tool: ApplicationManagerModelRemoteEntryModel,
    onItemInstall: (RemoteFeedItem, FusEnums.UIGenerator) -> Unit = { _, _ -> }
) {
    val applicationManager = LocalApplicationManager.current
    val density = LocalDensity.current.density
    // Collected as Compose state, so any manager state change recomposes the list and rematches
    // every version through matchLocalEntry.
    val state by applicationManager.state.collectAsState()
    // A plain remembered map keyed by button label, so each distinct label is measured once;
    // writing to it does not recompose anything, only the actionWidth state below does.
    val mapOfActionWidths = remember { mutableMapOf<String, Int>() }

    // Starts as Dp.Unspecified, which widthIn treats as no minimum, until the first button has
    // been measured.
    var actionWidth by remember { mutableStateOf(Dp.Unspecified) }
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Rows follow the order of tool.versions with no lazy layout, so every version is composed
        // at once.
        tool.versions.forEach { availableVersion ->
            GridItem(availableVersion, tool, state.matchLocalEntry(tool, availableVersion.build), actionWidth, { size, key ->
                // every action button shares the width of the widest one measured so far
                if (!mapOfActionWidths.containsKey(key)) {
                    // Pixels become dp by dividing by density: a 240 px button at density 2.0
                    // gives 120, so actionWidth becomes 120.dp unless another label recorded more.
                    mapOfActionWidths[key] = (size.width / density).toInt()
                    actionWidth = mapOfActionWidths.values.maxOrNull()?.dp ?: Dp.Unspecified
                }
            }) {
                // Forwards this row's feed item together with the generator GridItem reports.
                onItemInstall(availableVersion, it)
            }
        }
    }
}

@Composable
private fun GridItem(
    availableVersion: RemoteFeedItem,
    availableTool: ApplicationManagerModelRemoteEntryModel,
    matchedInstalledTool: ApplicationManagerModelLocalEntryModel?,
    actionWidth: Dp,
    onActionPositioned: (IntSize, String) -> Unit,
    onItemInstall: (FusEnums.UIGenerator) -> Unit = {}
) {
    val applicationManager = LocalApplicationManager.current
    val i18n = LocalI18n.current

    val progress = matchedInstalledTool?.progress
    val availableBuild = availableVersion.build
    // Recomputed only when progress or the number of installed builds changes; a version counts as
    // installed only if no operation is in progress on its matched entry and its build is listed
    // in installedBuilds.
    val installed by remember(progress, availableTool.installedBuilds.size) {
        mutableStateOf(progress == null && availableTool.installedBuilds.contains(availableBuild))
    }
    var hoveredState by remember { mutableStateOf(false) }
    val isActiveVersion = availableTool.feedItem.build == availableBuild

    // Both pointer callbacks return false, so move events are not consumed and still reach the
    // children such as the button.
    Row(modifier = Modifier
        .pointerMoveFilter(onExit = {
            hoveredState = false
            false
        }, onEnter = {
            hoveredState = true
            false
        })
        .background(
            color = if (hoveredState) HOVER_BACKGROUND.current() else Color.Transparent
        )
        .fillMaxWidth()
        .padding(vertical = 1.5.unit), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {

        // Weight 1f gives this column all leftover width, pinning the date, action and menu to the
        // right; alignByBaseline lines its text up with the siblings.
        Row(modifier = Modifier
            .padding(end = 0.25.unit)
            .weight(1f)
            .padding(start = APP_HORIZONTAL_PADDING)
            .alignByBaseline(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    text = availableVersion.version,
                    fontWeight = if (isActiveVersion) FontWeight.SemiBold else FontWeight.Normal
                )
                Spacer(Modifier.height(0.75.unit))
                SecondaryText(availableBuild, style = MaterialTheme.typography.body3)
            }
        }

        // While an operation is in progress, the date and action are replaced by the progress
        // indicator.
        if (progress == null) {
            if (availableVersion.released.isNotEmpty()) {
                SecondaryText(
                    i18n.trd(availableVersion.released),
                    Modifier.width(14.unit).alignByBaseline(),
                    style = MaterialTheme.typography.body3
                )
            }
            // The shared actionWidth minimum makes the installed label and the buttons occupy the
            // same column width in every row.
            Row(modifier = Modifier
                .widthIn(min = actionWidth)
                .alignByBaseline(), horizontalArrangement = Arrangement.Center) {
                if (installed) {
                    Row(modifier = Modifier
                        .heightIn(min = 3.unit)
                        .widthIn(min = actionWidth), horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically) {
                        SecondaryText(i18n.trc(decodedStrings[29], decodedStrings[28]))
                    }
                } else {
                    val buttonText = i18n.tr(decodedStrings[8])
                    // The click reports MOUSE to the caller first, then runs install in the
                    // application manager's coroutine scope so the handler returns at once;
                    // onGloballyPositioned feeds the button size back under its label, and the
                    // test tag appends the build so each row's tag differs.
                    Button(textContent = buttonText, onClick = {
                        val applicationType = availableVersion.applicationType
                        onItemInstall.invoke(FusEnums.UIGenerator.MOUSE)
                        applicationManager.launch {
                            applicationManager.install(applicationType, availableBuild)
                        }
                    }, modifier = Modifier
                        .widthIn(min = actionWidth)
                        .onGloballyPositioned { layoutCoordinates: LayoutCoordinates ->
                            onActionPositioned(layoutCoordinates.size, buttonText)
                        }
                        .testTag(decodedStrings[2] + availableBuild))
                }
            }
        } else {
            // Only InstallProgress is shown here; the menu after it stays in place.
            Row(modifier = Modifier.alignByBaseline(), horizontalArrangement = Arrangement.End) {
                InstallProgress(progress)
            }
        }

        // The fixed MORE_ICON_SIZE box keeps the menu column equally wide in every row, whether or
        // not it has options.
        Row(modifier = Modifier
            .padding(start = 0.25.unit, end = APP_HORIZONTAL_PADDING)
            .size(MORE_ICON_SIZE), horizontalArrangement = Arrangement.End) {
            GridMenu(availableVersion, availableTool, matchedInstalledTool)
        }
    }
}

@Composable
private fun GridMenu(
    availableVersion: RemoteFeedItem,
    availableTool: ApplicationManagerModelRemoteEntryModel,
    installedTool: ApplicationManagerModelLocalEntryModel?
) {
    val applicationManager = LocalApplicationManager.current
    val navigator = LocalNavigator.current
    val statisticsManager = LocalStatisticsManager.current
    val i18n = LocalI18n.current

    val progress = installedTool?.progress
    // items are keyed on the index of the action they run (their hidden ids are all equal)
    val moreOptions = mutableListOf<DropdownItem<Int>>()
    // The id 2 option exists only when the feed item carries whatsNew.
    availableVersion.whatsNew?.let {
        moreOptions.add(DropdownItem(i18n.tr(decodedStrings[3]), 2))
    }
    // The id 0 option exists only when a local copy matched, and is disabled while that copy has
    // an operation in progress.
    installedTool?.let {
        moreOptions.add(DropdownItem(i18n.tr(decodedStrings[10]), 0, progress == null))
    }

    // With no options the whole dropdown, icon included, is disabled.
    val hasOptions = moreOptions.isNotEmpty()

    Dropdown(moreOptions, onItemClick = { selection ->
        when (selection) {
            // Logs the build, then navigates to the what's-new screen with the converted feed item
            // and the application type of the tool's current feed item.
            2 -> {
                statisticsManager.logger.logVararg(Fus.Counters.UI.whatsNew) { availableVersion.build }
                navigator.navigate(screen = Screen.WhatsNewInAvailableTool(ApplicationManagerModelRemoteFeedItem.Companion.fromFeedItem(availableVersion), availableTool.feedItem.applicationType))
            }
            0 -> {
                // Id 0 is added only inside installedTool?.let, so this branch always has a local
                // entry.
                val installedFeedItem = installedTool?.feedItem!!
                statisticsManager.logger.logVararg(Fus.Counters.UI.installedTools) { installedFeedItem.build }
                // Statistics record the installed build while uninstall receives availableVersion;
                // the call runs in the manager's coroutine scope.
                applicationManager.launch {
                    applicationManager.uninstall(availableVersion)
                }
            }
        }
    }, modifier = Modifier.testTag(decodedStrings[0]), enabled = hasOptions,
            indication = MoreIconHoverIndication()) {
        // The icon label comes from its own decoded table.
        MoreIcon(i18n.tr(moreIconStrings[0]))
    }
}

/**
 * Two decodeInto passes fill one 33-slot table, the second starting at the index the first
 * returned; they share the mask and salts but each has its own first chunk length and key.
 */
private val decodedStrings: Array<String> = run {
    val table = Array<String?>(33) { "" }
    val salts = intArrayOf(112, 50, 115, 60, 81, 115, 102)
    val next = decodeInto(table, 0, "", 21, 19, 0x66, salts)
    decodeInto(table, next, "", 28, 11, 0x66, salts)
    // The unchecked cast holds because the Array constructor gave every slot a non-null initial
    // value.
    @Suppress("UNCHECKED_CAST")
    table as Array<String>
}

private val menuActionStrings: Array<String> =
    decodeTable(3, "", 13, 70, 0x2a, intArrayOf(42, 14, 119, 126, 44, 72, 42))

private val moreIconStrings: Array<String> =
    decodeTable(2, "", 7, 82, 0xe, intArrayOf(74, 125, 67, 27, 43, 79, 14))

/**
 * Single-pass form of the same scheme for a table of the given size; the index decodeInto returns
 * is discarded.
 */
private fun decodeTable(size: Int, encoded: String, firstLength: Int, key: Int, singleCharMask: Int, salts: IntArray): Array<String> {
    val table = Array<String?>(size) { "" }
    decodeInto(table, 0, encoded, firstLength, key, singleCharMask, salts)
    @Suppress("UNCHECKED_CAST")
    return table as Array<String>
}

// Each chunk is prefixed by the length of the following one; returns the next free index.
private fun decodeInto(
    table: Array<String?>,
    start: Int,
    encoded: String,
    firstLength: Int,
    key: Int,
    singleCharMask: Int,
    salts: IntArray
): Int {
    // count is the next slot to fill; offset starts at -1 so the first increment lands on 0.
    var count = start
    var chunkLength = firstLength
    var offset = -1
    while (true) {
        offset++
        table[count++] = unmask(key, maskSingleChar(encoded.substring(offset, minOf(offset + chunkLength, encoded.length)), singleCharMask), salts)
        // offset now points at the length character of the next chunk and the loop's increment
        // skips it: with firstLength 3 the chunk covers 0..2, encoded[3] holds the next length,
        // and the next chunk starts at 4.
        offset += chunkLength
        // The minOf above lets a final chunk run short; more chunks than table slots raise
        // ArrayIndexOutOfBoundsException.
        if (offset >= encoded.length) return count
        chunkLength = encoded[offset].code
    }
}

/**
 * Only one-character chunks get the extra XOR with the mask; longer chunks pass through unchanged.
 */
private fun maskSingleChar(chunk: String, mask: Int): CharArray {
    val chars = chunk.toCharArray()
    if (chars.size == 1) {
        chars[0] = (chars[0].code xor mask).toChar()
    }
    return chars
}

private fun unmask(key: Int, chars: CharArray, salts: IntArray): String {
    for (index in chars.indices) {
        // Each char is XORed with key xor salts[index % 7], so the salt cycles every seven chars
        // and index 9 uses salts[2]; salts needs at least seven entries. The array is changed in
        // place.
        chars[index] = (chars[index].code xor (key xor salts[index % 7])).toChar()
    }
    // Interned so equal decoded strings share one instance.
    return String(chars).intern()
}
