package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.StandardPaths
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelAdditionalLink
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusFieldDescriptions
import com.jetbrains.toolbox.fus.FusGroupsIDs
import com.jetbrains.toolbox.fus.FusLogger
import com.jetbrains.toolbox.xdgOpen
import compose.components.Launcher
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardOpenOption.APPEND
import java.nio.file.StandardOpenOption.CREATE
import java.time.Instant
import org.tinylog.kotlin.Logger

/**
 * Records the usage events, one line each (time, event id, fields), in events.log in the logs folder,
 * while the user allows statistics (settings.statistics.enabled). Nothing is sent anywhere.
 */
class StatisticsManagerImpl(
    private val settingsManager: SettingsManager,
    logsDir: Path = Paths.get(StandardPaths.getAppLocalDataLocation(), "logs"),
) : StatisticsManager {
    private val eventLog: Path = logsDir.resolve("events.log")

    override val logger = FusLogger(::record)

    private fun record(id: String, fields: Map<String, Any?>) {
        if (!settingsManager.settings.value.statistics.enabled) return
        val line = "${Instant.now()} $id ${fields.entries.joinToString(" ") { "${it.key}=${it.value}" }}".trimEnd() + "\n"
        try {
            synchronized(this) {
                Files.createDirectories(eventLog.parent)
                Files.writeString(eventLog, line, CREATE, APPEND)
            }
        } catch (e: Exception) {
            Logger.warn(e, "$eventLog")
        }
    }

    private fun session(name: String, value: Any?) = record("session.$name", mapOf("value" to value))

    override fun setFirstTimeLaunch(isFirstTimeLaunch: Boolean) = session("firstTimeLaunch", isFirstTimeLaunch)
    override fun setShowRecommendedFirst(showRecommendedFirst: Boolean) = session("showRecommendedFirst", showRecommendedFirst)
    override fun setShowMouseHint(showMouseHint: Boolean) = session("showMouseHint", showMouseHint)
    override fun closeSession() = session("close", null)
    override fun getClientCesPath(): Path? = eventLog
    override fun setHasToolVersionChanged(hasToolVersionChanged: Boolean) = session("hasToolVersionChanged", hasToolVersionChanged)
    override fun setShowRecentsFirst(showRecentsFirst: Boolean) = session("showRecentsFirst", showRecentsFirst)
    override fun setShowCompactMode(b: Boolean) = session("showCompactMode", b)
    override fun addCompactViewToggledEvent(b: Boolean) = session("compactViewToggled", b)
    override fun addActionButtonEvent(button: String?) = session("actionButton", button)
    override fun addEnvironmentNumberMetaField(key: String?, value: Int) = session("environment.$key", value)
    override fun setAllToolsCesPath(lastAllToolsCesPath: Path?) = session("allToolsCesPath", lastAllToolsCesPath)

    override fun onSendCustomEvent(id: FusGroupsIDs, fields: FusFieldDescriptions.UISettings) = record("custom.$id", fields.fields)

    override fun homepageClick(item: ApplicationManagerModelRemoteFeedItem) =
        record("ui.homepageClick", mapOf("tool" to item.applicationType, "build" to item.build))

    override fun feedClick(item: ApplicationManagerModelRemoteFeedItem, link: ApplicationManagerModelAdditionalLink) =
        record("ui.feedClick", mapOf("tool" to item.applicationType, "build" to item.build, "linkType" to link.type))

    override fun serviceLaunched(instance: ServiceInstance, launcher: Launcher, generator: UIGenerator) =
        record("ui.serviceLaunched", mapOf("service" to instance.parent.fusId, "launcher" to launcher, "generator" to generator))

    override fun serviceConnectRequested(id: String) = record("ui.serviceConnectRequested", mapOf("service" to id))

    override fun serviceDisconnected(instance: ServiceInstance) = record("ui.serviceDisconnected", mapOf("service" to instance.parent.fusId))

    override fun spaceSignInStarted(generator: UIGenerator) = record("ui.spaceSignInStarted", mapOf("generator" to generator))

    override fun spaceSignInFinished(generator: UIGenerator) = record("ui.spaceSignInFinished", mapOf("generator" to generator))

    // every event is written as it comes, so there is nothing left to write out
    override suspend fun forcedDumpJBAnalytics() {}

    override fun gracefulFlush() {}

    override suspend fun openEventLog() = xdgOpen(eventLog.toString())
}
