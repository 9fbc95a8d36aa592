/*
 * Runs the real window content with real managers in a Compose UI test. start makes a default
 * window only to borrow its managers. It then builds a second ToolboxWindow with its own
 * ApplicationManagerImpl on StubFeedServer, a ProjectsManagerImpl and a ServiceManagerImpl over
 * it, and a reflective OSIntegrationManager that records each call. Tools are installed before the
 * content is shown. start then waits for three tabs and clicks the requested one. Tests check
 * outcomes through the launcher's starts.log, the recorded calls and the UI nodes.
 */
package compose.components

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import com.jetbrains.toolbox.ApplicationManagerImpl
import com.jetbrains.toolbox.FeedjetManagerImpl
import com.jetbrains.toolbox.ModelUpdateReason
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.StubFeedServer
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.UpdateManagerImpl
import com.jetbrains.toolbox.accounts.SpaceAccountProviderImpl
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.demo.ToolboxWindow
import com.jetbrains.toolbox.demo.createToolboxWindow
import com.jetbrains.toolbox.demo.showContent
import com.jetbrains.toolbox.manager.ProjectsManagerImpl
import com.jetbrains.toolbox.manager.ServiceManagerImpl
import java.io.File
import java.lang.reflect.Proxy
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import navigation.Screen

// The projects and services tabs in the real window content over the real managers: a click on a project starts its
// opener with the project's path and clears the search filter, which stays when it can't start; a click on the
// data-notebook service connects it, lists it and opens it in the browser.
@OptIn(ExperimentalTestApi::class)
class ProjectsServicesTabUiTest {
    /**
     * Resolved once, so the project path written to recent-projects.txt and the one checked
     * against the log line have the same form.
     */
    private val dir: Path = Files.createTempDirectory("tabs-ui-test").toRealPath()
    private val configHome = dir.resolve("xdg-config")
    /**
     * The proxy is invoked from the managers' threads while the test reads the list, hence a
     * copy-on-write list.
     */
    private val opened = java.util.concurrent.CopyOnWriteArrayList<String>()

    @AfterTest
    fun cleanUp() {
        dir.toFile().deleteRecursively()
    }

    /** The program's window content on Main, with its tools started over [configHome] and a browser that records. */
    private fun ComposeUiTest.start(tab: Tab): ToolboxWindow {
        val updates = UpdateManagerImpl()
        val w = createToolboxWindow(updates, dir.resolve("config"), dir.resolve("data"))
        // Set on the borrowed settings before the new tools manager is built from them, so
        // installs land under dir and are deleted with it.
        w.settingsManager.settings.update { it.copy(install_location = dir.resolve("tools").toString()) }
        val tools = ApplicationManagerImpl(w.settingsManager, "${StubFeedServer.url}/feed", mapOf("XDG_CONFIG_HOME" to configHome.toString()))
        // the desktop's side: each call with its first argument (a service instance by its address)
        val browser = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(OSIntegrationManager::class.java)) { _, method, args ->
            opened += method.name + " " + args?.firstOrNull()?.let { (it as? ServiceInstance)?.instanceUrl ?: it }
            // Answers by return type: false for a primitive Boolean, an empty string for String,
            // and null for any other type.
            if (method.returnType == Boolean::class.javaPrimitiveType) false else if (method.returnType == String::class.java) "" else null
        } as OSIntegrationManager
        // This notebook address is what the services test later finds as text on screen and in the
        // recorded openService call.
        val services = ServiceManagerImpl(dir.resolve("config"), SpaceAccountProviderImpl(browser), dataloreUrl = "http://127.0.0.1:1")
        // Every other manager is w's own, and Screen.Main is passed as the window's screen
        // argument.
        val window = ToolboxWindow(
            tools, w.accountManager, ProjectsManagerImpl(tools, w.settingsManager, services, configHome), browser,
            w.statisticsManager, FeedjetManagerImpl(tools), services, w.endUserAgreementManager, w.onboardingManager, w.themeManager,
            w.settingsManager, w.snackbarManager, updates, w.storageManager, w.diskUsage, w.resourceLoader,
            w.enterpriseConfigManager, w.enterpriseInviteManager, Screen.Main,
        )
        runBlocking {
            tools.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
            tools.installApplication("codepad", "242.200")
            tools.installApplication("datadesk", "31.4") // else the feed proposes it over the tabs
        }
        showContent(window, updates)
        val tabs = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)
        // Clicking by tab.ordinal assumes the tabs appear on screen in the order of the Tab
        // entries.
        waitUntil(timeoutMillis = 10_000) { onAllNodes(tabs).fetchSemanticsNodes().size == 3 }
        onAllNodes(tabs)[tab.ordinal].performClick()
        return window
    }

    @Test
    fun clickingAProjectStartsItsOpenerWithItsPathAndClearsTheFilterOnlyWhenItStarts() = runComposeUiTest {
        val project = Files.createDirectories(dir.resolve("robot"))
        Files.createDirectories(configHome.resolve("codepad"))
        // The project is listed through codepad's recent-projects.txt under configHome, which the
        // projects manager is given.
        Files.writeString(configHome.resolve("codepad/recent-projects.txt"), "$project\n")
        val window = start(Tab.Projects)
        val filter = hasSetTextAction() and hasText("rob")
        onNode(hasSetTextAction()).performTextInput("rob")
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("robot")).fetchSemanticsNodes().isNotEmpty() }
        // hasText matches whole texts by default, so the field holding "rob" is not among these
        // nodes.
        onAllNodes(hasText("robot"))[0].performClick()
        val log = configHome.resolve("codepad/starts.log")
        waitUntil(timeoutMillis = 10_000) { Files.exists(log) && Files.readAllLines(log).isNotEmpty() }
        // The launcher's last log line ends with the project's path, so the click started codepad
        // on it.
        assertEquals(true, Files.readAllLines(log).last().endsWith(" $project"))
        // Waits for no text field to hold "rob", that is, for the filter to be cleared after the
        // start.
        waitUntil(timeoutMillis = 10_000) { onAllNodes(filter).fetchSemanticsNodes().isEmpty() }

        // the tool's launcher removed, the project can't start: the filter stays as typed
        File(window.applicationManager.state.value.local.single { it.feedItem.applicationType == "codepad" }.fullPath, "bin/codepad.sh").delete()
        onNode(hasSetTextAction()).performTextInput("rob")
        onAllNodes(hasText("robot"))[0].performClick()
        Thread.sleep(3_000) // the failed start is known once its launcher has exited, at once
        waitForIdle()
        // After the failed start, the field still holds "rob".
        onNode(filter).assertExists()
        window.cancel()
    }

    @Test
    fun connectingTheNotebookServiceListsItAndOpensItInTheBrowser() = runComposeUiTest {
        val window = start(Tab.Services)
        // The only service without login, so clicking it connects with no sign-in.
        val name = window.serviceManager.services.single { !it.requiresLogin }.info.value.name
        waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText(name)).fetchSemanticsNodes().isNotEmpty() }
        onAllNodes(hasText(name))[0].performClick()
        // The connected instance shows up in the list by its host and port.
        waitUntil(timeoutMillis = 5_000) { onAllNodes(hasText("127.0.0.1:1")).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(listOf(name), window.serviceManager.serviceInstances.value.map { it.name })
        onAllNodes(hasText("127.0.0.1:1"))[0].performClick()
        // Clicking the instance calls openService with its address, which the proxy recorded.
        waitUntil(timeoutMillis = 5_000) { "openService http://127.0.0.1:1" in opened }
        window.cancel()
    }
}
