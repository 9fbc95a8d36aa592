/*
 * Drives the tools list and versions screens in a real composed window whose feed URL comes from
 * the toolbox.feed.url system property, pointed at StubFeedServer. Each test instance works in its
 * own temp directory. The second test composes the window twice at different densities and
 * compares one button's width in dp.
 */
package compose.components

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescriptionExactly
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.test.runSkikoComposeUiTest
import androidx.compose.ui.unit.Density
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.StubFeedServer
import com.jetbrains.toolbox.demo.showMainWindow
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.cancel
import navigation.Screen

// The tools tab through the real window content, ApplicationManagerImpl and the feed stand-in:
// an available tool's row button installs it, and its row menu's last item (uninstall) removes it once confirmed.
@OptIn(ExperimentalTestApi::class)
class ToolsListUiTest {
    /**
     * Holds the config, data and tools folders; deleted after each test.
     */
    private val dir = Files.createTempDirectory("tools-ui-test")

    @AfterTest
    fun cleanUp() {
        dir.toFile().deleteRecursively()
    }

    /**
     * Matches nodes whose semantics role equals the given one.
     */
    private fun role(role: Role) = SemanticsMatcher.expectValue(SemanticsProperties.Role, role)

    @Test
    fun rowButtonInstallsAndMenuUninstalls() = runComposeUiTest {
        System.setProperty("toolbox.feed.url", StubFeedServer.url + "/feed")
        // Written to the settings file before the window reads it, so installs land under
        // dir/tools.
        SettingsManagerImpl(dir.resolve("config")).updateSettings { it.copy(install_location = dir.resolve("tools").toString()) }
        val window = showMainWindow(dir.resolve("config"), dir.resolve("data"))
        val model = window.applicationManager.state
        // Waits for the first feed refresh to fill the list.
        waitUntil(timeoutMillis = 10_000) { model.value.remote.isNotEmpty() }
        waitForIdle()
        // the feed proposes one of its tools when the list first shows: leave that screen
        if (window.navigator.current.value is Screen.ProposeInstall) window.navigator.back()
        waitForIdle()

        // Nodes under the row described exactly as "CodePad"; the first button among them
        // installs.
        val inCodePadRow = hasAnyAncestor(hasContentDescriptionExactly("CodePad"))
        onAllNodes(role(Role.Button) and inCodePadRow)[0].performClick()
        // An entry without progress means the install finished; the newest build goes to channel
        // ch-0.
        waitUntil(timeoutMillis = 20_000) { model.value.local.any { it.feedItem.applicationType == "codepad" && it.progress == null } }
        assertTrue(Files.isDirectory(dir.resolve("tools/apps/codepad/ch-0/242.200")))

        waitForIdle()
        onAllNodes(hasClickAction() and inCodePadRow)[0].performClick() // the row's menu
        val items = onAllNodes(hasClickAction() and hasAnyAncestor(isPopup()))
        // Uninstall is the last clickable in the menu popup.
        items[items.fetchSemanticsNodes().size - 1].performClick() // uninstall, below the delimiter
        waitForIdle()
        // The first button of the confirmation, shown as a popup or dialog, confirms.
        onAllNodes(role(Role.Button) and hasAnyAncestor(isPopup() or isDialog()))[0].performClick() // confirm
        waitUntil(timeoutMillis = 10_000) { model.value.local.none { it.feedItem.applicationType == "codepad" } }
        assertTrue(!Files.exists(dir.resolve("tools/apps/codepad/ch-0")))
        window.cancel()
    }

    // a version's install button is as wide, in dp, on a display of density 1.5 as on one of density 1
    @Test
    fun installButtonOfAnOlderVersionKeepsItsWidthOnAFractionalDensity() {
        System.setProperty("toolbox.feed.url", StubFeedServer.url + "/feed")
        fun buttonWidth(density: Float): Float {
            var width = 0f
            runSkikoComposeUiTest(density = Density(density)) {
                val window = showMainWindow(dir.resolve("config-$density"), dir.resolve("data-$density"))
                // Each run starts on the install proposal, leaves it, then forces the codepad
                // versions screen.
                waitUntil(timeoutMillis = 10_000) { window.navigator.current.value is Screen.ProposeInstall }
                window.navigator.back()
                window.navigator.navigate(Screen.ToolVersions("codepad", "CodePad"), force = true)
                waitUntil(timeoutMillis = 10_000) { onAllNodes(hasTestTag("241.100")).fetchSemanticsNodes().isNotEmpty() }
                waitForIdle()
                // boundsInRoot is in pixels, so dividing by density gives dp: 150 px at 1.5 is 100
                // dp.
                width = onNode(hasTestTag("241.100")).fetchSemanticsNode().boundsInRoot.width / density
                window.cancel()
            }
            return width
        }
        // Allows 1 dp of difference for rounding.
        assertEquals(buttonWidth(1f), buttonWidth(1.5f), 1f)
    }
}
