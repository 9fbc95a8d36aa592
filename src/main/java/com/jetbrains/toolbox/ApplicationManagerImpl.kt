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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow

/** The tools: an empty model for now; installing, updating and starting tools come with the tools backend. */
class ApplicationManagerImpl : ApplicationManager {
    override val coroutineContext = SupervisorJob() + Dispatchers.Default

    override val state = MutableStateFlow(ModelJson())
    override val checkingForUpdates = MutableStateFlow(CheckingForUpdatesStatus())

    private val licenseAgreementRequests = Signal<ToolAndItem>()

    override suspend fun scheduleApplicationsListRefresh(reason: ModelUpdateReason) {}
    override suspend fun installApplication(applicationType: String, build: String) {}
    override fun installFeedItem(channelId: String?, installLocation: String?, item: ApplicationManagerModelRemoteFeedItem) {}
    override fun installTool(toolAndItem: ToolAndItem) {}
    override fun acceptLicenseAgreement(licenseAgreement: LicenseAgreement) {}
    override fun askToAcceptLicenseAgreement(listener: suspend (ToolAndItem) -> Unit) = licenseAgreementRequests(listener)
    override suspend fun uninstallApplication(applicationType: String, channelId: String) {}
    override suspend fun uninstall(item: RemoteFeedItem) {}
    override suspend fun updateApplication(applicationType: String, channelId: String) {}
    override suspend fun updateLocalApplication(applicationType: String, channelId: String) {}
    override fun updateEntry(entry: ApplicationManagerModelLocalEntryModel, isFullUpdate: Boolean) {}
    override suspend fun updateAllInstalledApplications() {}
    override suspend fun skipDefaultUpdateItem(applicationType: String, channelId: String) {}
    override suspend fun rollbackApplication(applicationType: String, channelId: String) {}
    override suspend fun downgradeApplication(applicationType: String, channelId: String) {}
    override suspend fun activateApplication(applicationType: String, channelId: String, item: ApplicationManagerModelRemoteFeedItem?) {}
    override suspend fun reorderTools(order: List<ApplicationIdAndChannel>, reason: String) {}
    override suspend fun saveChannelSettings(applicationType: String, channelId: String, settings: ChannelSettings) {}
    override suspend fun applySettingsModel(applicationType: String, channelId: String, toolSettings: ToolSettingsModel) {}
    override suspend fun openUserVmOptionsFile(applicationType: String, channelId: String, osIntegration: OSIntegrationManager) {}
    override fun setAutoUpdate(entry: ApplicationManagerModelLocalEntryModel, enabled: Boolean) {}
    override fun setRunAsAdmin(entry: ApplicationManagerModelLocalEntryModel, value: Boolean) {}
    override fun setXmx(entry: ApplicationManagerModelLocalEntryModel, xmx: String) {}
    override fun setPatchedLocation(location: String, entry: ApplicationManagerModelLocalEntryModel, intellij: IntelliJModel) {}
    override fun getPatchedLocation(entry: ApplicationManagerModelLocalEntryModel): String = ""
    override fun getShellScriptName(entry: ApplicationManagerModelLocalEntryModel): String = ""
    override fun setShellScriptName(entry: ApplicationManagerModelLocalEntryModel, name: String) {}

    override fun openTool(
        statisticsManager: StatisticsManager,
        entry: ApplicationManagerModelLocalEntryModel,
        generator: FusEnums.UIGenerator,
        toolType: FusEnums.ToolType,
        onLaunched: () -> Unit,
    ) {}

    override suspend fun startApplication(applicationId: String, channelId: String, args: List<String>) {}
    override suspend fun updateToolsInstallLocation(path: String) {}
    override suspend fun purgeOldVersions(force: Boolean) {}
    override fun restart() {}
}
