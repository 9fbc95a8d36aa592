package compose.components

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescriptionExactly
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.runComposeUiTest
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.StubFeedServer
import com.jetbrains.toolbox.UpdateManagerImpl
import com.jetbrains.toolbox.demo.createToolboxWindow
import com.jetbrains.toolbox.manager.StorageManagerImpl
import java.nio.file.Files
import jewel.JewelTheme
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlinx.coroutines.flow.update
import navigation.Screen

@OptIn(ExperimentalTestApi::class)
class ToolsListUiTest {
    private val dir = Files.createTempDirectory("tools-ui-test")

    @AfterTest
    fun cleanUp() {
        dir.toFile().deleteRecursively()
    }

    private fun role(role: Role) = SemanticsMatcher.expectValue(SemanticsProperties.Role, role)

    @Test
    fun probe() = runComposeUiTest {
        System.setProperty("toolbox.feed.url", StubFeedServer.url + "/feed")
        StorageManagerImpl(dir.resolve("data")).storage.update { it.copy(endUserAgreementAccepted = true, onboardingStep = 3) }
        SettingsManagerImpl(dir.resolve("config")).updateSettings { it.copy(install_location = dir.resolve("tools").toString()) }
        val updates = UpdateManagerImpl()
        val window = createToolboxWindow(updates, dir.resolve("config"), dir.resolve("data"))
        setContent {
            MaterialTheme {
                JewelTheme(false) {
                    window.ToolboxWindowContent(
                        window.ComposeApplicationWindow(null),
                        window.applicationManager.state.collectAsState(),
                        window.settingsManager.settings.collectAsState(),
                        updates.updateInfo.collectAsState(),
                    )
                }
            }
        }
        waitUntil(timeoutMillis = 10_000) { window.applicationManager.state.value.remote.isNotEmpty() }
        waitForIdle()
        println("PROBE screen " + window.navigator.current.value)
        if (window.navigator.current.value is Screen.ProposeInstall) window.navigator.back()
        waitForIdle()
        onAllNodes(role(Role.Button) and hasAnyAncestor(hasContentDescriptionExactly("CodePad")))[0].performClick()
        waitUntil(timeoutMillis = 20_000) { window.applicationManager.state.value.local.any { it.feedItem.applicationType == "codepad" && it.progress == null } }
        waitForIdle()
        println(onRoot(useUnmergedTree = false).printToString())
        onAllNodes(hasClickAction() and hasAnyAncestor(hasContentDescriptionExactly("CodePad")))[0].performClick()
        waitForIdle()
        println(onAllNodes(isRoot())[1].printToString())
    }
}
