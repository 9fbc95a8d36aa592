package com.jetbrains.toolbox.demo

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import com.jetbrains.toolbox.UpdateManagerImpl
import com.jetbrains.toolbox.manager.OnboardingManagerImpl
import com.jetbrains.toolbox.manager.StorageManagerImpl
import java.nio.file.Path
import jewel.JewelTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update

/**
 * Shows the content of [window] as the program's window does, without a window; the managers' states are collected
 * on the UI thread, as the window's do (the test's own dispatcher would write them from the managers' threads).
 */
@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.showContent(
    window: ToolboxWindow,
    updates: UpdateManagerImpl,
    appWindow: ToolboxWindow.ComposeApplicationWindow = window.ComposeApplicationWindow(null),
) = setContent {
    MaterialTheme {
        JewelTheme(window.themeManager.isDarkTheme) {
            window.ToolboxWindowContent(
                appWindow,
                window.applicationManager.state.collectAsState(Dispatchers.Main),
                window.settingsManager.settings.collectAsState(Dispatchers.Main),
                updates.updateInfo.collectAsState(Dispatchers.Main),
            )
        }
    }
}

/**
 * Starts the program over [configDir] and [dataDir] past the agreement and onboarding, and shows its window content in
 * the application window that [appWindow] makes.
 */
@OptIn(ExperimentalTestApi::class)
fun ComposeUiTest.showMainWindow(
    configDir: Path,
    dataDir: Path,
    appWindow: ToolboxWindow.() -> ToolboxWindow.ComposeApplicationWindow = { ComposeApplicationWindow(null) },
): ToolboxWindow {
    StorageManagerImpl(dataDir).storage.update { it.copy(endUserAgreementAccepted = true, onboardingStep = OnboardingManagerImpl.STEP_COUNT) }
    val updates = UpdateManagerImpl()
    return createToolboxWindow(updates, configDir, dataDir).also { showContent(it, updates, it.appWindow()) }
}
