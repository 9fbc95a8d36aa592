/*
 * Turns each statistics call into a named event and passes it to record, which checks the
 * statistics setting, appends one line to the event log and queues the same line in unsent. send
 * later posts the queued lines and removes only those the receiver accepted. The list and the file
 * are guarded by this object's monitor, but the post runs outside it, so events can still be
 * recorded while lines are being sent.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.StandardPaths
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusFieldDescriptions
import com.jetbrains.toolbox.fus.FusGroupsIDs
import com.jetbrains.toolbox.fus.FusLogger
import com.jetbrains.toolbox.xdgOpen
import compose.components.Launcher
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardOpenOption.APPEND
import java.nio.file.StandardOpenOption.CREATE
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.tinylog.kotlin.Logger

/**
 * Records the usage events, one line each (time, event id, fields), in events.log in the logs folder,
 * while the user allows statistics (settings.statistics.enabled). [forcedDumpJBAnalytics] and [gracefulFlush] send
 * the lines recorded since the last sending to the statistics receiver at [receiverUrl] (a POST of the lines),
 * only while statistics are allowed.
 */
class StatisticsManagerImpl(
    private val settingsManager: SettingsManager,
    logsDir: Path = Paths.get(StandardPaths.getAppLocalDataLocation(), "logs"),
    private val receiverUrl: String = defaultReceiverUrl(),
) : StatisticsManager {
    /**
     * The same file is returned by getClientCesPath and opened by openEventLog.
     */
    private val eventLog: Path = logsDir.resolve("events.log")

    /** Recorded, not yet sent. */
    private val unsent = mutableListOf<String>()

    /**
     * Built around record, so events from this logger take the same path as every other event
     * here.
     */
    override val logger = FusLogger(::record)

    private fun record(id: String, fields: Map<String, Any?>) {
        // While statistics are off, nothing is written or queued, so turning them on later sends
        // nothing from that period.
        if (!settingsManager.settings.value.statistics.enabled) return
        // The fields are joined as key=value pairs, so showMouseHint(true) gives "<instant>
        // session.showMouseHint value=true". With no fields, trimEnd drops the space left after
        // the id.
        val line = "${Instant.now()} $id ${fields.entries.joinToString(" ") { "${it.key}=${it.value}" }}".trimEnd() + "\n"
        try {
            // Queueing and appending under one lock keeps unsent in the same order as the file,
            // which send's prefix removal relies on.
            synchronized(this) {
                unsent += line
                Files.createDirectories(eventLog.parent)
                Files.writeString(eventLog, line, CREATE, APPEND)
            }
        } catch (e: Exception) {
            // A failed write is only logged. If it failed after the line was queued, the line is
            // still sent.
            Logger.warn(e, "$eventLog")
        }
    }

    /**
     * Every session fact is stored under a single "value" field. For example, closeSession gives
     * "session.close value=null".
     */
    private fun session(name: String, value: Any?) = record("session.$name", mapOf("value" to value))

    override fun setFirstTimeLaunch(isFirstTimeLaunch: Boolean) = session("firstTimeLaunch", isFirstTimeLaunch)
    override fun setShowRecommendedFirst(showRecommendedFirst: Boolean) = session("showRecommendedFirst", showRecommendedFirst)
    override fun setShowMouseHint(showMouseHint: Boolean) = session("showMouseHint", showMouseHint)
    override fun closeSession() = session("close", null)
    override fun getClientCesPath(): Path? = eventLog
    override fun setHasToolVersionChanged(hasToolVersionChanged: Boolean) = session("hasToolVersionChanged", hasToolVersionChanged)
    override fun setShowRecentsFirst(showRecentsFirst: Boolean) = session("showRecentsFirst", showRecentsFirst)
    override fun setShowCompactMode(showCompactMode: Boolean) = session("showCompactMode", showCompactMode)
    override fun addCompactViewToggledEvent(compactView: Boolean) = session("compactViewToggled", compactView)
    override fun addActionButtonEvent(button: String?) = session("actionButton", button)
    /**
     * A null key gives the event id "session.environment.null".
     */
    override fun addEnvironmentNumberMetaField(key: String?, value: Int) = session("environment.$key", value)
    override fun setAllToolsCesPath(lastAllToolsCesPath: Path?) = session("allToolsCesPath", lastAllToolsCesPath)

    override fun onSendCustomEvent(id: FusGroupsIDs, fields: FusFieldDescriptions.UISettings) = record("custom.$id", fields.fields)

    /**
     * The service is recorded by its parent's fusId, not by the instance's own id.
     */
    override fun serviceLaunched(instance: ServiceInstance, launcher: Launcher, generator: UIGenerator) =
        record("ui.serviceLaunched", mapOf("service" to instance.parent.fusId, "launcher" to launcher, "generator" to generator))

    override fun serviceConnectRequested(id: String) = record("ui.serviceConnectRequested", mapOf("service" to id))

    override fun serviceDisconnected(instance: ServiceInstance) = record("ui.serviceDisconnected", mapOf("service" to instance.parent.fusId))

    override fun spaceSignInStarted(generator: UIGenerator) = record("ui.spaceSignInStarted", mapOf("generator" to generator))

    override fun spaceSignInFinished(generator: UIGenerator) = record("ui.spaceSignInFinished", mapOf("generator" to generator))

    /**
     * Moves send onto the IO dispatcher because the post blocks. gracefulFlush runs it on the
     * caller's thread instead.
     */
    override suspend fun forcedDumpJBAnalytics() = withContext(Dispatchers.IO) { send() }

    override fun gracefulFlush() = send()

    private fun send() {
        // While statistics are off, queued lines are kept but not posted.
        if (!settingsManager.settings.value.statistics.enabled) return
        // A copy is taken under the lock, so the post does not hold it.
        val lines = synchronized(this) { unsent.toList() }
        if (lines.isEmpty()) return
        try {
            // Connecting and reading each give up after 5 seconds.
            val connection = URI(receiverUrl).toURL().openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.connectTimeout = 5_000
            connection.readTimeout = 5_000
            connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8")
            // The lines are joined with no separator because each one already ends in a newline.
            connection.outputStream.use { it.write(lines.joinToString("").toByteArray()) }
            // Only 2xx codes count as success: 204 / 100 is 2 and is accepted, 302 / 100 is 3 and
            // is not.
            if (connection.responseCode / 100 != 2) throw IOException("${connection.responseCode} $receiverUrl")
            // Removes only the lines that were sent. If 3 were posted and 2 more were recorded
            // meanwhile, the later 2 stay queued.
            synchronized(this) { unsent.subList(0, lines.size).clear() }
        } catch (e: Exception) {
            // On any failure the queue is left unchanged, so the next send retries the same lines.
            Logger.warn { "statistics $receiverUrl: $e" }
        }
    }

    override suspend fun openEventLog() = xdgOpen(eventLog.toString())

    /**
     * The receiver comes from the system property toolbox.statistics.url, otherwise from the local
     * default address.
     */
    companion object {
        /** -Dtoolbox.statistics.url, by default the stand-in receiver on this machine (stubs/StatisticsServer.java). */
        fun defaultReceiverUrl(): String = System.getProperty("toolbox.statistics.url") ?: "http://127.0.0.1:8489/events"
    }
}
