package com.jetbrains.toolbox.demo

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import com.jetbrains.toolbox.UpdateManagerImpl
import jewel.JewelTheme

/** Shows the content of [window] as the program's window does, without a window. */
@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.showContent(window: ToolboxWindow, updates: UpdateManagerImpl) = setContent {
    MaterialTheme {
        JewelTheme(window.themeManager.isDarkTheme) {
            window.ToolboxWindowContent(
                window.ComposeApplicationWindow(null),
                window.applicationManager.state.collectAsState(),
                window.settingsManager.settings.collectAsState(),
                updates.updateInfo.collectAsState(),
            )
        }
    }
}
