package com.jetbrains.toolbox.demo

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.runComposeUiTest
import java.nio.file.Files
import jewel.JewelTheme
import kotlin.test.Test

@OptIn(ExperimentalTestApi::class)
class StartTest {
    private val dir = Files.createTempDirectory("start-test")

    @Test
    fun probe() = runComposeUiTest {
        val window = createToolboxWindow(configDir = dir.resolve("config"), dataDir = dir.resolve("data"))
        setContent {
            MaterialTheme {
                JewelTheme(false) {
                    window.ToolboxWindowContent(
                        window.ComposeApplicationWindow(null),
                        window.applicationManager.state.collectAsState(),
                        window.settingsManager.settings.collectAsState(),
                        window.updateManager.updateInfo.collectAsState(),
                    )
                }
            }
        }
        waitForIdle()
        println("SCREEN " + window.navigator.current.value)
        println(onRoot(useUnmergedTree = false).printToString())
    }
}
