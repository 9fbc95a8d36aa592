package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusFieldDescriptions
import com.jetbrains.toolbox.fus.FusGroupsIDs
import com.jetbrains.toolbox.fus.FusLogger
import compose.components.Launcher
import java.nio.file.Path

/**
 * Usage statistics: session facts, UI events through [logger], and custom events.
 * Members with a body do nothing unless an implementation records them.
 */
interface StatisticsManager {
    fun setFirstTimeLaunch(isFirstTimeLaunch: Boolean)
    fun setShowRecommendedFirst(showRecommendedFirst: Boolean)
    fun setShowMouseHint(showMouseHint: Boolean)
    fun closeSession()
    fun getClientCesPath(): Path?
    fun setHasToolVersionChanged(hasToolVersionChanged: Boolean)
    fun setShowRecentsFirst(showRecentsFirst: Boolean)
    fun setShowCompactMode(showCompactMode: Boolean)
    fun addCompactViewToggledEvent(compactView: Boolean)
    fun addActionButtonEvent(button: String?)
    fun addEnvironmentNumberMetaField(key: String?, value: Int)
    fun setAllToolsCesPath(lastAllToolsCesPath: Path?)

    /**
     * This getter has no backing field, so each read makes a new FusLogger unless an
     * implementation overrides it.
     */
    val logger: FusLogger get() = FusLogger()

    fun onSendCustomEvent(id: FusGroupsIDs, fields: FusFieldDescriptions.UISettings) {}
    fun serviceLaunched(instance: ServiceInstance, launcher: Launcher, generator: UIGenerator) {}
    fun serviceConnectRequested(id: String) {}
    fun serviceDisconnected(instance: ServiceInstance) {}
    fun spaceSignInStarted(generator: UIGenerator) {}
    fun spaceSignInFinished(generator: UIGenerator) {}

    // writes out what was collected so far, e.g. before the program exits
    suspend fun forcedDumpJBAnalytics() {}
    /**
     * It is not suspending, so an implementation's work here runs on the caller's thread.
     */
    fun gracefulFlush() {}
    suspend fun openEventLog() {}
}
