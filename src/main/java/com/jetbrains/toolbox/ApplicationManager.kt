package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ApplicationIdAndChannel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelLocalEntryModel
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelRemoteFeedItem
import com.jetbrains.toolbox.datamodel.ChannelSettings
import com.jetbrains.toolbox.datamodel.IntelliJModel
import com.jetbrains.toolbox.datamodel.LicenseAgreement
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.datamodel.ToolSettingsModel
import com.jetbrains.toolbox.fus.FusEnums
import com.jetbrains.toolbox.manager.StatisticsManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Installs, updates, configures and starts the tools, and holds their model.
 * A tool is addressed by its application type and channel id.
 */
interface ApplicationManager : CoroutineScope {
    /** The whole tools model: installed, detected, installed-via-link and available tools. */
    val state: StateFlow<ModelJson>

    /** Whether the feed is being checked for updates right now, and why. */
    val checkingForUpdates: StateFlow<CheckingForUpdatesStatus>

    /**
     * This suspends until the feed has been read and the model published.
     */
    suspend fun scheduleApplicationsListRefresh(reason: ModelUpdateReason)

    suspend fun installApplication(applicationType: String, build: String)

    /**
     * This is the same as installApplication, with the same arguments.
     */
    suspend fun install(applicationType: String, build: String) = installApplication(applicationType, build)

    /**
     * The install runs in the manager's scope; the call returns before anything is downloaded.
     */
    fun installFeedItem(channelId: String?, installLocation: String?, item: ApplicationManagerModelRemoteFeedItem)

    /** Installs the tool of a licence prompt once its licence is accepted. */
    fun installTool(toolAndItem: ToolAndItem)

    fun acceptLicenseAgreement(licenseAgreement: LicenseAgreement)

    /** Calls [listener] whenever a tool asks for its licence to be accepted before it is installed. */
    fun askToAcceptLicenseAgreement(listener: suspend (ToolAndItem) -> Unit): Subscription<ToolAndItem>

    suspend fun uninstallApplication(applicationType: String, channelId: String)

    suspend fun uninstall(item: RemoteFeedItem)

    suspend fun updateApplication(applicationType: String, channelId: String)

    suspend fun updateLocalApplication(applicationType: String, channelId: String)

    fun updateEntry(entry: ApplicationManagerModelLocalEntryModel, isFullUpdate: Boolean)

    suspend fun updateAllInstalledApplications()

    /**
     * The skip is launched in the manager's scope, so this returns before the skip is saved.
     */
    fun skipUpdate(entry: ApplicationManagerModelLocalEntryModel) {
        launch { skipDefaultUpdateItem(entry.feedItem.applicationType, entry.channelId) }
    }

    suspend fun skipDefaultUpdateItem(applicationType: String, channelId: String)

    suspend fun rollbackApplication(applicationType: String, channelId: String)

    suspend fun downgradeApplication(applicationType: String, channelId: String)

    suspend fun activateApplication(applicationType: String, channelId: String, item: ApplicationManagerModelRemoteFeedItem?)

    suspend fun reorderTools(order: List<ApplicationIdAndChannel>, reason: String)

    suspend fun saveChannelSettings(applicationType: String, channelId: String, settings: ChannelSettings)

    suspend fun applySettingsModel(applicationType: String, channelId: String, toolSettings: ToolSettingsModel)

    suspend fun openUserVmOptionsFile(applicationType: String, channelId: String, osIntegration: OSIntegrationManager)

    /**
     * Like the other non-suspending setters, it returns at once; the change reaches state once it
     * is saved.
     */
    fun setAutoUpdate(entry: ApplicationManagerModelLocalEntryModel, enabled: Boolean)

    fun setRunAsAdmin(entry: ApplicationManagerModelLocalEntryModel, value: Boolean)

    /** Sets the maximum heap of a tool, e.g. "2048m". */
    fun setXmx(entry: ApplicationManagerModelLocalEntryModel, xmx: String)

    fun setPatchedLocation(location: String, entry: ApplicationManagerModelLocalEntryModel, intellij: IntelliJModel)

    fun getPatchedLocation(entry: ApplicationManagerModelLocalEntryModel): String

    fun getShellScriptName(entry: ApplicationManagerModelLocalEntryModel): String

    fun setShellScriptName(entry: ApplicationManagerModelLocalEntryModel, name: String)

    /** Starts a tool and calls [onLaunched] once it runs. */
    fun openTool(
        statisticsManager: StatisticsManager,
        entry: ApplicationManagerModelLocalEntryModel,
        generator: FusEnums.UIGenerator,
        toolType: FusEnums.ToolType,
        onLaunched: () -> Unit,
    )

    /** Starts a tool with extra command line arguments; false when it could not start. */
    suspend fun startApplication(applicationId: String, channelId: String, args: List<String>): Boolean

    /**
     * The move is launched in the manager's scope; this returns before any file moves.
     */
    fun setInstallLocation(path: String) {
        launch { updateToolsInstallLocation(path) }
    }

    suspend fun updateToolsInstallLocation(path: String)

    suspend fun purgeOldVersions(force: Boolean)

    /**
     * This runs a full refresh of the list, as after a configuration change.
     */
    fun restart()
}
