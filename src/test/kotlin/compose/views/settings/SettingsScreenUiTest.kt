package compose.views.settings

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.runComposeUiTest
import com.jetbrains.toolbox.UpdateManagerImpl
import com.jetbrains.toolbox.demo.createToolboxWindow
import com.jetbrains.toolbox.manager.StorageManagerImpl
import kotlinx.coroutines.flow.update
import java.nio.file.Files
import jewel.JewelTheme
import kotlin.test.Test

@OptIn(ExperimentalTestApi::class)
class SettingsScreenUiTest {
    private val dir = Files.createTempDirectory("settings-ui-test")

    @Test
    fun probe() = runComposeUiTest {
        StorageManagerImpl(dir.resolve("data")).storage.update { it.copy(endUserAgreementAccepted = true, onboardingStep = 3) }
        val updates = UpdateManagerImpl()
        val window = createToolboxWindow(updates, configDir = dir.resolve("config"), dataDir = dir.resolve("data"))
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
        waitForIdle()
        println("PROBE SCREEN " + window.navigator.current.value)
        println(onRoot(useUnmergedTree = false).printToString())
    }
}
