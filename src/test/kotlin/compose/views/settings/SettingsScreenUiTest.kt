package compose.views.settings

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performMouseInput
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.runComposeUiTest
import com.jetbrains.toolbox.ApplicationDiskUsageImpl
import com.jetbrains.toolbox.ApplicationManagerImpl
import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.FeedjetManagerImpl
import com.jetbrains.toolbox.ModelUpdateReason
import com.jetbrains.toolbox.StubFeedServer
import com.jetbrains.toolbox.UpdateManagerImpl
import com.jetbrains.toolbox.datamodel.ProxyType
import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.datamodel.UILanguage
import com.jetbrains.toolbox.demo.ToolboxWindow
import com.jetbrains.toolbox.demo.createToolboxWindow
import com.jetbrains.toolbox.demo.showContent
import com.jetbrains.toolbox.demo.showMainWindow
import compose.components.form.FormFields
import compose.views.settings.components.formatFileSize
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import navigation.Screen

// The settings screen driven through the real window content, composables and SettingsManagerImpl
@OptIn(ExperimentalTestApi::class)
class SettingsScreenUiTest {
    private val dir = Files.createTempDirectory("settings-ui-test")

    private var settings: MutableStateFlow<SelfSettings>? = null

    // the proxy of the settings is the JVM's default one: leave it switched off for the other tests
    @AfterTest
    fun cleanUp() {
        settings?.update { it.copy(proxy = it.proxy.copy(enabled = false)) }
        dir.toFile().deleteRecursively()
    }

    private fun role(role: Role) = SemanticsMatcher.expectValue(SemanticsProperties.Role, role)

    private fun ComposeUiTest.waitFor(what: String, condition: () -> Boolean) = try {
        waitUntil(timeoutMillis = 10_000) { condition() }
    } catch (e: Throwable) {
        throw AssertionError("$what\n" + onRoot().printToString(), e)
    }

    @Test
    fun mainMenuOpensSettingsWhoseControlsSaveTheSettings() = runComposeUiTest {
        lateinit var appWindow: ToolboxWindow.ComposeApplicationWindow
        val window = showMainWindow(dir.resolve("config"), dir.resolve("data")) { ComposeApplicationWindow(null).also { appWindow = it } }
        val settings = window.settingsManager.settings.also { this@SettingsScreenUiTest.settings = it }
        // a tool the feed proposes to install comes first: dismiss it
        runCatching { waitUntil(timeoutMillis = 5_000) { window.navigator.current.value is Screen.ProposeInstall } }
        if (window.navigator.current.value is Screen.ProposeInstall) onAllNodes(role(Role.Button))[1].performClick()
        waitFor("main screen") { window.navigator.current.value == Screen.Main }

        // The main menu is the rightmost clickable of the header; its second item opens the settings
        val clickable = onAllNodes(hasClickAction()).fetchSemanticsNodes()
        onAllNodes(hasClickAction())[clickable.indices.filter { clickable[it].boundsInRoot.top < 80f }.maxBy { clickable[it].boundsInRoot.right }].performClick()
        waitForIdle()
        onAllNodes(hasClickAction() and hasAnyAncestor(isPopup()))[1].performClick()
        waitFor("settings screen") { window.navigator.current.value is Screen.Settings }
        // the search of the main screen, which has left the window, no longer takes the characters typed here
        waitFor("main screen's search gone") { appWindow.defaultKeyAction[KeyEventType.Unknown] == null }
        // a language chosen elsewhere shows in the language select
        settings.update { it.copy(ui = it.ui.copy(language = UILanguage.JA)) }
        waitFor("language select") { onAllNodes(hasText(UILanguage.JA.title)).fetchSemanticsNodes().isNotEmpty() }
        settings.update { it.copy(ui = it.ui.copy(language = UILanguage.EN)) }

        // "Install updates automatically" is the third switch of the appearance and behaviour section
        val before = settings.value.update.installAutomatically
        onAllNodes(role(Role.Switch))[2].performClick()
        waitFor("install updates automatically saved") {
            settings.value.update.installAutomatically != before &&
                Files.readString(dir.resolve("config/settings.properties")).contains("update.installAutomatically=${!before}")
        }

        // Proxy: open its section, switch it on, pick the automatic type and type the configuration address
        onAllNodes(role(Role.Button) and SemanticsMatcher.keyIsDefined(SemanticsProperties.ContentDescription))[1].performScrollTo().performClick()
        waitForIdle()
        onAllNodes(role(Role.Switch))[4].performScrollTo().performClick()
        waitFor("proxy on") { settings.value.proxy.enabled }
        // the proxy types are the last four radio buttons (the update channel's come before them when the feed has several)
        onAllNodes(role(Role.RadioButton)).let { it[it.fetchSemanticsNodes().size - 3] }.performScrollTo().performClick()
        waitFor("automatic proxy") { settings.value.proxy.type == ProxyType.AUTOMATIC }
        waitForIdle()
        // the configuration address is the last input but the proxy section's address row
        val url = onAllNodes(hasSetTextAction()).let { it[it.fetchSemanticsNodes().size - 2] }
        url.performScrollTo().performClick()
        url.performTextInput("http://127.0.0.1:1/proxy.pac")
        url.performKeyInput { pressKey(Key.Enter) }
        waitFor("proxy configuration address saved") { settings.value.proxy.configurationUrl == "http://127.0.0.1:1/proxy.pac" }
        assertTrue(Files.readString(dir.resolve("config/settings.properties")).contains("proxy.type=AUTOMATIC"))
    }

    @Test
    fun leftoverBannerActionLinkShowsTheAboutTab() = runComposeUiTest {
        val updates = UpdateManagerImpl()
        val w = createToolboxWindow(updates, dir.resolve("config"), dir.resolve("data"))
        w.settingsManager.settings.update { it.copy(install_location = dir.resolve("tools").toString()) }
        val tools = ApplicationManagerImpl(w.settingsManager, "${StubFeedServer.url}/feed")
        // a tool's config folder, the tool not installed
        Files.write(Files.createDirectories(dir.resolve("user/codepad")).resolve("index"), ByteArray(1500))
        val window = ToolboxWindow(
            tools, w.accountManager, w.projectsManager, w.osIntegrationManager, w.statisticsManager, FeedjetManagerImpl(tools),
            w.serviceManager, w.endUserAgreementManager, w.onboardingManager, w.themeManager, w.settingsManager,
            w.snackbarManager, updates, w.storageManager, ApplicationDiskUsageImpl(tools, listOf(dir.resolve("user"))),
            w.resourceLoader, w.enterpriseConfigManager, w.enterpriseInviteManager, Screen.Settings(null, FormFields.ShellScripts),
        )
        runBlocking {
            tools.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
            tools.installApplication("datadesk", "31.4") // else the feed proposes it over the settings
        }
        showContent(window, updates)
        // the banner's body link shows the folders' size; its action link (label hidden) is the one beside it
        val actionLink = hasClickAction() and hasAnySibling(hasText(formatFileSize(1500)))
        waitFor("leftover banner") { onAllNodes(actionLink).fetchSemanticsNodes().size == 1 }
        onNode(actionLink).performSemanticsAction(SemanticsActions.OnClick)
        waitFor("about tab") {
            onAllNodes(role(Role.Tab)).fetchSemanticsNodes().map { it.config.getOrNull(SemanticsProperties.Selected) } == listOf(false, true)
        }

        // the version's copy button, shown while the card is hovered, shows its tooltip while the pointer rests on it
        onNodeWithText(Build.version).performMouseInput { moveTo(center) }
        waitFor("copy button") { onAllNodes(hasContentDescription(Build.version)).fetchSemanticsNodes().isNotEmpty() }
        onNode(hasContentDescription(Build.version)).performMouseInput { moveTo(center); moveBy(Offset(1f, 1f)) }
        waitFor("copy tooltip") { onAllNodes(isPopup()).fetchSemanticsNodes().isNotEmpty() }
    }
}
