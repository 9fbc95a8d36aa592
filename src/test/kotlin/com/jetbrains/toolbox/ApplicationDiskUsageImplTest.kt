/*
 * Tests ApplicationDiskUsageImpl on a temporary directory. Each test writes zero-filled files of
 * known sizes under the tools folder, builds an ApplicationManagerImpl on those settings, then
 * checks the byte counts measure() reports and how the published usage changes after purging,
 * clearing or deleting. Expected totals are sums of the bytes written plus the real lengths of any
 * text files. cleanUp removes the temporary tree after every test.
 */
package com.jetbrains.toolbox

import java.io.File
import com.jetbrains.toolbox.accounts.StandIns
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

// Disk usage, the download cache and leftover folders through ApplicationDiskUsageImpl and ApplicationManagerImpl
class ApplicationDiskUsageImplTest {
    private val dir: Path = Files.createTempDirectory("disk-test")
    private val tools = dir.resolve("tools").toFile()
    /**
     * install_location points into the temporary tree, so the manager looks for tools only under
     * it.
     */
    private val settings = SettingsManagerImpl(dir.resolve("config")).apply {
        updateSettings { it.copy(install_location = tools.path) }
    }

    /**
     * Creates the parent folders, fills the file with the given number of zero bytes and returns
     * it.
     */
    private fun file(path: String, bytes: Int) = File(tools, path).apply { parentFile.mkdirs(); writeBytes(ByteArray(bytes)) }

    @AfterTest
    fun cleanUp() {
        dir.toFile().deleteRecursively()
    }

    @Test
    fun sizesAreComputedFromTheFilesAndAgainAfterAPurge() = runBlocking {
        val channel = File(tools, "apps/codepad/ch-0").apply { mkdirs() }
        // The channel files name a current build and a previous build; the second file describes
        // the current one.
        File(channel, "channel.properties").writeText("build=242.200\npreviousBuild=241.100\n")
        File(channel, "242.200.properties").writeText("name=CodePad\nversion=2024.2\n")
        // The current build's tree holds 1000 bytes, the previous build's 300, and the download
        // cache 50.
        file("apps/codepad/ch-0/242.200/bin/codepad.sh", 1000)
        file("apps/codepad/ch-0/241.100/bin/codepad.sh", 300)
        file("download/codepad-1.zip", 50)
        val offline = StandIns.freePort()
        val manager = ApplicationManagerImpl(settings, "http://127.0.0.1:$offline/feed")
        manager.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
        val diskUsage = ApplicationDiskUsageImpl(manager, emptyList())
        val usage = diskUsage.measure()
        assertEquals(50, usage.downloadCacheBytes)
        assertEquals(300, usage.oldBuildsBytes)
        // App directories: 1000 + 300 for the build trees, plus the two .properties files in the
        // channel folder. Only files are summed there, since the build folders are directories.
        assertEquals(1300 + channel.listFiles()!!.filter { it.isFile }.sumOf { it.length() }, usage.appDirectoriesDiskUsageBytes)
        delay(500) // past the measure that follows the start
        // The assertion below expects the published usage to show 0 old-build bytes after the
        // purge without measure() being called again.
        manager.purgeOldVersions(false)
        assertEquals(0, diskUsage.getDiskUsage().value.oldBuildsBytes)
    }

    @Test
    fun clearingTheCacheEmptiesIt() = runBlocking {
        file("download/datadesk-1.zip", 70)
        file("download/traceview-2.zip", 30)
        val diskUsage = ApplicationDiskUsageImpl(ApplicationManagerImpl(settings, "${StubFeedServer.url}/feed"), emptyList())
        // The two archives give 70 + 30 = 100.
        assertEquals(100, diskUsage.measure().downloadCacheBytes)
        diskUsage.clearDownloadCache()
        // The download folder must still exist after clearing, because list() returning null would
        // fail through !!, and it must be empty.
        assertTrue(File(tools, "download").list()!!.isEmpty())
        assertEquals(0, diskUsage.getDiskUsage().value.downloadCacheBytes)
    }

    @Test
    fun leftoverFoldersOfToolsNoLongerInstalledAreOfferedAndDeleted() = runBlocking {
        // These two folders are the extra roots handed to ApplicationDiskUsageImpl to scan for
        // leftovers.
        val config = dir.resolve("user/config").toFile()
        val cache = dir.resolve("user/cache").toFile()
        // The first tool has folders in both roots but is never installed; the second tool's
        // config folder should survive because it is installed below.
        File(config, "codepad").mkdirs()
        File(config, "codepad/starts.log").writeText("2024-05-01T10:00:00Z 241.100 /src/app\n")
        File(cache, "codepad/index").apply { parentFile.mkdirs(); writeBytes(ByteArray(500)) }
        File(config, "datadesk/starts.log").apply { parentFile.mkdirs(); writeText("2024-05-01T10:00:00Z 31.4\n") }
        val manager = ApplicationManagerImpl(settings, "${StubFeedServer.url}/feed")
        manager.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
        manager.installApplication("datadesk", "31.4")
        val diskUsage = ApplicationDiskUsageImpl(manager, listOf(config.toPath(), cache.toPath()))

        val leftovers = diskUsage.measure().leftoverIDEDirectoryInfo
        assertEquals(setOf(File(config, "codepad"), File(cache, "codepad")), leftovers.map { it.first.directory }.toSet())
        assertEquals(setOf("CodePad 2024.1"), leftovers.map { it.first.application.fullName }.toSet())
        // Each pair's second value is the folder's size: 500 bytes of index plus the length of the
        // start log gives the expected total.
        assertEquals(500 + File(config, "codepad/starts.log").length(), leftovers.sumOf { it.second })

        diskUsage.removeLeftoverIDEDirs(leftovers.map { it.first })
        // Both folders of the uninstalled tool are gone, and the installed tool's config folder is
        // left in place.
        assertTrue(!File(config, "codepad").exists() && !File(cache, "codepad").exists() && File(config, "datadesk").exists())
        assertTrue(diskUsage.getDiskUsage().value.leftoverIDEDirectoryInfo.isEmpty())
    }
}
