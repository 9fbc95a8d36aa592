/*
 * Exercises ProjectsManagerImpl over real tools and files. An ApplicationManagerImpl fed by
 * StubFeedServer installs two tools under a temp folder, and their launchers append to starts.log
 * files under configHome. The projects manager builds its list from three sources: what the tools
 * opened, the favorite, hidden and default-opener flags in the settings, and the repositories of
 * an organisation on the TeamServer process. Each test instance gets a fresh temp folder and fresh
 * managers from the field initialisers. The TeamServer process is shared by the class: it is
 * started once before any test and destroyed after all of them.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.ApplicationManagerImpl
import com.jetbrains.toolbox.ModelUpdateReason
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.StubFeedServer
import com.jetbrains.toolbox.accounts.SpaceAccountProviderImpl
import com.jetbrains.toolbox.accounts.StandIns
import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.ProjectType
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.AfterClass
import org.junit.BeforeClass

// The projects jobs through ProjectsManagerImpl with the tools of the feed stand-in and the team-collaboration stand-in
class ProjectsManagerImplTest {
    /**
     * toRealPath resolves the temp folder once, so every path built from it is already in resolved
     * form when it is compared as a string with a project's fullPath or with a launcher's log
     * line.
     */
    private val dir: Path = Files.createTempDirectory("projects-test").toRealPath()
    /**
     * The same folder is given to the tools as XDG_CONFIG_HOME and to ProjectsManagerImpl, and the
     * start helper reads each tool's starts.log from it.
     */
    private val configHome: Path = dir.resolve("xdg-config")
    private val settings = SettingsManagerImpl(dir.resolve("config")).apply {
        // install_location must be set before tools is built from these settings, so installs land
        // in dir/tools and are deleted with dir.
        updateSettings { it.copy(install_location = dir.resolve("tools").toString()) }
    }
    private val tools = ApplicationManagerImpl(settings, "${StubFeedServer.url}/feed", mapOf("XDG_CONFIG_HOME" to configHome.toString()))
    /**
     * The browser from StandIns.browser posts the sign-in form with a fixed email on every page it
     * is sent, so services.space.signIn completes with no person involved. teamUrl comes from the
     * companion, which is initialised before any instance.
     */
    private val services = ServiceManagerImpl(dir.resolve("config"), SpaceAccountProviderImpl(StandIns.browser("ann@example.org")), teamUrl)
    /**
     * The fields are initialised top to bottom, and each manager uses the ones declared above it.
     */
    private val projects = ProjectsManagerImpl(tools, settings, services, configHome)

    init {
        runBlocking {
            // The list is refreshed first, then both tools are installed from it. This happens at
            // construction, so every test starts with both tools installed.
            tools.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
            tools.installApplication("codepad", "242.200")
            tools.installApplication("datadesk", "31.4")
        }
    }

    /**
     * single throws when the installed list has no entry of this type or more than one, so a
     * missing or duplicated install fails the test here.
     */
    private fun channel(type: String) = tools.state.value.local.single { it.feedItem.applicationType == type }.channelId

    /** Starts [type] with [args] as the program does and waits until its launcher has recorded the start. */
    private fun start(type: String, vararg args: String) = runBlocking {
        val log = configHome.resolve(type).resolve("starts.log")
        // Counts the log's lines before the start. For example, if it has 3 lines, the loop waits
        // for a 4th line and that line is returned.
        val before = if (Files.exists(log)) Files.readAllLines(log).size else 0
        tools.startApplication(type, channel(type), args.toList())
        withTimeout(10_000) { while (!Files.exists(log) || Files.readAllLines(log).size == before) Thread.sleep(50) }
        // The last line is what the tests check: it ends with a space and the argument the tool
        // was started with.
        Files.readAllLines(log).last()
    }

    /** Reads the projects again and waits until the one at [path] is listed. */
    private fun project(path: Path): ApplicationManagerModelProjectEntry = runBlocking {
        // Calls refresh before waiting on the state flow, then picks the single entry with this
        // fullPath. A duplicate entry fails the single call.
        projects.refresh()
        withTimeout(10_000) { projects.state.first { list -> list.any { it.project.fullPath == path.toString() } } }
            .single { it.project.fullPath == path.toString() }
    }

    @AfterTest
    fun cleanUp() {
        // Removes the installed tools, the logs and the settings files together.
        dir.toFile().deleteRecursively()
    }

    @Test
    fun theProjectsTheToolsOpenedAreListedWithTheirOpenersAndRemote() {
        val path = Files.createDirectories(dir.resolve("robot"))
        Files.createDirectories(path.resolve(".git"))
        // Writes a git config with an origin remote. The project's vcsInfo is expected to be read
        // from this file.
        Files.writeString(path.resolve(".git/config"), "[core]\n\tbare = false\n[remote \"origin\"]\n\turl = https://git.example.org/robot.git\n")
        start("datadesk", path.toString())
        val entry = project(path)
        assertEquals("robot", entry.project.name)
        assertEquals(ProjectType.Local, entry.project.type)
        // Only datadesk was started with this path, yet both tools are listed as openers, datadesk
        // first. Keys have the form type/channel.
        assertEquals(listOf("datadesk/${channel("datadesk")}", "codepad/${channel("codepad")}"), entry.openItems.map { it.key })
        assertEquals("datadesk/${channel("datadesk")}", entry.defaultOpenItemKey)
        assertEquals("https://git.example.org/robot.git", entry.project.vcsInfo.single().getRemoteUrl())
        assertEquals("git.example.org", entry.project.vcsInfo.single().repoProvider?.domain)
        // a git config that is not UTF-8 (a Latin-1 name) lists its project without remotes, and the list goes on
        val latin = Files.createDirectories(dir.resolve("latin/.git")).parent
        // The non-ASCII character is written as a single ISO-8859-1 byte, which makes the file
        // invalid UTF-8.
        Files.write(latin.resolve(".git/config"), "[user]\n\tname = J\u00fcrgen\n".toByteArray(Charsets.ISO_8859_1))
        start("datadesk", latin.toString())
        // project() still finds the entry, so an unreadable config only empties vcsInfo.
        assertEquals(emptyList(), project(latin).project.vcsInfo)
    }

    @Test
    fun theSettingsFlagsAreMergedAndOpeningStartsTheDefaultOpener() = runBlocking {
        val path = Files.createDirectories(dir.resolve("arm"))
        start("datadesk", path.toString())
        assertEquals("datadesk/${channel("datadesk")}", project(path).defaultOpenItemKey)
        // No refresh follows this update, so the favorite and default-opener flags must reach the
        // state from the settings alone. The entry is taken with first() because this test's fresh
        // folder holds only this project.
        settings.settings.update {
            it.markProjectFavorite(path.toString(), true).setProjectDefaultOpenItem(path.toString(), ApplicationIdAndChannel("codepad", channel("codepad")))
        }
        val entry = withTimeout(10_000) { projects.state.first { list -> list.any { it.project.favorite } } }.first()
        assertEquals("codepad/${channel("codepad")}", entry.defaultOpenItemKey)
        val item = entry.openItems.single { it.key == entry.defaultOpenItemKey }
        // Starting the default item with the project's fullPath must log a line that ends with the
        // project's path.
        assertTrue(start(item.applicationType, entry.project.fullPath).endsWith(" $path"))
        settings.settings.update { it.markProjectHidden(path.toString(), true) }
        withTimeout(10_000) { projects.state.first { list -> list.none { it.project.fullPath == path.toString() } } }
        // Unit makes runBlocking, and so the test method, return Unit instead of the list that
        // withTimeout returns.
        Unit
    }

    @Test
    fun anOrganisationsProjectsAreListedAndCloned() = runBlocking {
        services.space.signIn("acme")
        // The refresh after sign-in adds the organisation's repositories. Their fullPath is the
        // clone URL.
        projects.refresh()
        val cloneUrl = "$teamUrl/acme/git/ARM/firmware.git"
        val entry = withTimeout(10_000) { projects.state.first { list -> list.any { it.project.fullPath == cloneUrl } } }
            .single { it.project.fullPath == cloneUrl }
        assertEquals(ProjectType.Space, entry.project.type)
        // The display path joins the project name and the repository name.
        assertEquals("Robot arm/firmware", entry.project.displayPath)
        // The provider domain is the server's host and port followed by the organisation.
        assertEquals("127.0.0.1:$teamPort/acme", entry.project.vcsInfo.single().repoProvider?.domain)
        assertEquals(listOf("codepad"), entry.openItems.map { it.applicationType })
        // cloning starts the tool with the clone address; the repository is a real one
        assertTrue(start("codepad", entry.project.vcsInfo.single().getRemoteUrl()).endsWith(" $cloneUrl"))
        val clone = dir.resolve("firmware")
        // Makes a real git clone from the TeamServer process, so git must be on PATH. Exit code 0
        // is expected.
        assertEquals(0, ProcessBuilder("git", "clone", "-q", cloneUrl, clone.toString()).inheritIO().start().waitFor())
        start("codepad", clone.toString())
        // The local clone gets the same organisation domain through its origin remote.
        assertEquals("127.0.0.1:$teamPort/acme", project(clone).project.vcsInfo.single().repoProvider?.domain)
    }

    companion object {
        private val teamPort = StandIns.freePort()
        val teamUrl = "http://127.0.0.1:$teamPort"
        private var server: Process? = null

        @BeforeClass
        @JvmStatic
        fun startStandIns() {
            // Reading port here only forces StubFeedServer to initialise before any test.
            StubFeedServer.port
            // start polls the probe path up to 300 times, 100 ms apart. If it gets no answer, it
            // destroys the process and throws.
            server = StandIns.start("TeamServer", teamPort, "/acme/api/organisation")
        }

        @AfterClass
        @JvmStatic
        fun stopStandIns() {
            // server is still null if start threw, hence the safe call.
            server?.destroy()
        }
    }
}
