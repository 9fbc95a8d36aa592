/*
 * Renders one leftover IDE directory as a clickable row: a directory icon, a small gap, and the
 * directory's absolute path in secondary text. While hovered, the row shows a hand pointer, and
 * its enter and exit callbacks flip a remembered boolean that turns the path's underline on and
 * off. A click is passed to LeftoverDirectoryClickAction with the same path, scope and managers.
 */
package compose.views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIconDefaults
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerMoveFilter
import androidx.compose.ui.text.style.TextDecoration
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo
import com.jetbrains.toolbox.manager.StatisticsManager
import compose.components.decorations.SecondaryText
import jewel.Icon
import jewel.getUnit
import jewel.icons.Icon
import jewel.icons.icon.Directory
import kotlinx.coroutines.CoroutineScope
import unnamed.SECONDARY_TEXT_COLOR

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun LeftoverDirectoryRow(
    leftoverIDEDirectoryInfo: LeftoverIDEDirectoryInfo, statisticsManager: StatisticsManager,
    localScope: CoroutineScope, osIntegrationManager: OSIntegrationManager,
) {
    // remember keeps the hover flag across recompositions; without it, every recomposition would
    // reset the flag to false.
    val hoveredState = remember { mutableStateOf(false) }

    // Reading hoveredState.value here subscribes this composable, so each hover change recomposes
    // it and restyles the path text.
    val textDecoration = when (hoveredState.value) {
        true -> TextDecoration.Underline
        false -> TextDecoration.None
    }
    val leftoverPath =
        leftoverIDEDirectoryInfo.directory.absolutePath

    val modifier = Modifier.pointerHoverIcon(icon = PointerIconDefaults.Hand)

    // The callbacks are remembered with hoveredState as the key, so the same instances are reused
    // for as long as that state object stays the same.
    val modifier2 = modifier.pointerMoveFilter(onEnter = remember(hoveredState) { `LeftoverIDEDirectoriesKt$LeftoverIDEDirectories$3$4$1$2$1$1$2$1`(
    hoveredState) }, onExit = remember(hoveredState) { `LeftoverIDEDirectoriesKt$LeftoverIDEDirectories$3$4$1$2$1$1$1$1`(hoveredState) })

    // A new click action is built on each recomposition, capturing the current path, scope and
    // managers.
    val modifier3 = modifier2.clickable(
        onClick = LeftoverDirectoryClickAction(statisticsManager,
            leftoverPath, localScope, osIntegrationManager)
    )
    Row(
       modifier3,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
  ) {
        // The icon size and the following gap are both given as multiples of getUnit.
        Icon(Icon.Directory, imageSize = getUnit(1.75), tint = SECONDARY_TEXT_COLOR.current)
        Spacer(modifier = Modifier.width(getUnit(0.5)))
        SecondaryText(
            text = leftoverPath,
            style = MaterialTheme.typography.body2.copy(
                textDecoration = textDecoration,
  ),
        )
    }
}
