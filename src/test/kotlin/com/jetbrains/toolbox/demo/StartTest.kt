package com.jetbrains.toolbox.demo

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.UpdateManagerImpl
import com.jetbrains.toolbox.datamodel.Theme
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import navigation.Screen

// The start through the real classes: a new user goes from the agreement through onboarding to Main;
// the chosen tab and the theme picked in onboarding are there again after a restart over the same folders;
// then a modal action and an enterprise invitation open their screens.
@OptIn(ExperimentalTestApi::class)
class StartTest {
    private val dir = Files.createTempDirectory("start-test")

    init {
        // no feed: nothing is proposed or updated while the start is checked
        System.setProperty("toolbox.feed.url", "http://127.0.0.1:9/feed")
        System.setProperty("toolbox.update.url", "http://127.0.0.1:9/app/feed")
    }

    @AfterTest
    fun cleanUp() {
        System.clearProperty("toolbox.feed.url")
        System.clearProperty("toolbox.update.url")
        dir.toFile().deleteRecursively()
    }

    private fun role(role: Role) = SemanticsMatcher.expectValue(SemanticsProperties.Role, role)

    /** Starts the program over the test's folders and shows its window content (without a window). */
    private fun ComposeUiTest.start(): ToolboxWindow {
        val updates = UpdateManagerImpl()
        val window = createToolboxWindow(updates, dir.resolve("config"), dir.resolve("data"))
        showContent(window, updates)
        return window
    }

    private fun ComposeUiTest.waitForScreen(window: ToolboxWindow, screen: Screen) =
        waitUntil(timeoutMillis = 5_000) { window.navigator.current.value == screen }

    // the wizard's continue button is the last button of the onboarding screen
    private fun ComposeUiTest.clickContinue() {
        val buttons = onAllNodes(role(Role.Button))
        buttons[buttons.fetchSemanticsNodes().size - 1].performClick()
        waitForIdle()
    }

    @Test
    fun newUserReachesMainAndKeepsTabAndSettingsOverRestart() {
        runComposeUiTest {
            val window = start()
            waitForScreen(window, Screen.EndUserAgreement)
            onAllNodes(role(Role.Button))[0].performClick() // accept
            waitForScreen(window, Screen.Onboarding)
            clickContinue() // welcome
            clickContinue() // the agreement once more
            // the configuration step: the theme previews are the clickable nodes without a role, dark is the last
            val previews = onAllNodes(hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Role))
            previews[previews.fetchSemanticsNodes().size - 1].performClick()
            waitUntil(timeoutMillis = 5_000) { window.settingsManager.settings.value.ui.theme == Theme.Dark }
            clickContinue()
            waitForScreen(window, Screen.Main)
            onAllNodes(role(Role.Tab)).assertCountEquals(3)
            onAllNodes(role(Role.Tab))[Tab.Projects.ordinal].performClick()
            waitUntil(timeoutMillis = 5_000) { window.storageManager.storage.value.tab == Tab.Projects }
            window.cancel()
        }
        runComposeUiTest {
            val window = start()
            assertEquals(Screen.Main, window.startScreen)
            assertEquals(Theme.Dark, window.settingsManager.settings.value.ui.theme)
            waitForIdle()
            onAllNodes(role(Role.Tab)).assertCountEquals(3)
            onAllNodes(role(Role.Tab))[Tab.Projects.ordinal].assertIsSelected()
            // a modal action holds the window until it has finished
            val settings = window.settingsManager as SettingsManagerImpl
            runBlocking { settings.onModalActionProgress.fire("") }
            waitForScreen(window, Screen.ModalAction(""))
            runBlocking { settings.onModalActionFinished.fire(Unit) }
            waitForScreen(window, Screen.Main)
            // an invitation's configuration is proposed on its screen
            val invitation = Files.writeString(dir.resolve("invitation.properties"), "companyName=Org\ntbeServerUrl=http://127.0.0.1:9\n")
            window.enterpriseInviteManager.inviteArrived(null, invitation.toUri().toString(), 0)
            waitUntil(timeoutMillis = 5_000) { window.navigator.current.value is Screen.ProposeEnterpriseConfig }
            waitForIdle()
            window.cancel()
        }
    }
}
