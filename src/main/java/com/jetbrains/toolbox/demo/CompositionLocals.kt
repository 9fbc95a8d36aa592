/*
 * Declares the Compose composition locals through which UI code reaches the application's window,
 * managers and translations. A local's default lambda runs only when a composable reads it with no
 * matching provider above it. Seven defaults throw IllegalStateException, so those locals need a
 * provider above every reader. The rest return an object whose members can answer with fixed empty
 * values, such as single-value flows, no-op handlers or null. Because compositionLocalOf tracks
 * reads, providing a new value recomposes only the composables that read that local. A top-level
 * IntArray reference is kept beside them behind a setter and getter, and fifteen of the twenty
 * locals also get JvmField aliases.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.EndUserAgreementManager
import com.jetbrains.toolbox.ExternalResourceLoader
import com.jetbrains.toolbox.FeedjetManager
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.Storage
import com.jetbrains.toolbox.Subscription
import com.jetbrains.toolbox.ThemeManager
import com.jetbrains.toolbox.UpdateManager
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.datamodel.Service
import com.jetbrains.toolbox.datamodel.ServiceConfig
import com.jetbrains.toolbox.datamodel.ServiceInstance
import com.jetbrains.toolbox.enterprise.EnterpriseConfigManager
import com.jetbrains.toolbox.enterprise.EnterpriseInvitationManager
import com.jetbrains.toolbox.enterprise.ToolboxEnterpriseMachineConfigSuggestion
import com.jetbrains.toolbox.interop.ThemeCallback
import com.jetbrains.toolbox.manager.OnboardingManager
import com.jetbrains.toolbox.manager.ProjectsManager
import com.jetbrains.toolbox.manager.ProjectsManager.ClickContext
import com.jetbrains.toolbox.manager.ServiceManager
import com.jetbrains.toolbox.manager.SnackbarManager
import com.jetbrains.toolbox.manager.SnackbarManager.Snack
import com.jetbrains.toolbox.manager.SpaceServiceManager
import com.jetbrains.toolbox.manager.StatisticsManager
import com.jetbrains.toolbox.manager.StorageManager

import compose.ApplicationWindow
import compose.components.Launcher

import java.net.URI
import java.nio.file.Path
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flowOf

import org.xnap.commons.i18n.I18n

/**
 * This local has no fallback. A read outside a provider throws IllegalStateException from error,
 * so the window has to be provided above every composable that reads it.
 */
val LocalApplicationWindow: ProvidableCompositionLocal<ApplicationWindow> = compositionLocalOf<ApplicationWindow> { error("") }

/**
 * This has the same throwing default as the window local. The application manager must be provided
 * before any reader composes.
 */
val LocalApplicationManager: ProvidableCompositionLocal<ApplicationManager> = compositionLocalOf<ApplicationManager> { error("") }

/**
 * The default projects manager reports an empty project list and offers manual adding. It keeps no
 * state between calls, so nothing done through it persists.
 */
val LocalProjectsManager = compositionLocalOf<ProjectsManager> {
    object : ProjectsManager {
        /**
         * flowOf emits one value and completes, so collectors see true once and never receive an
         * update.
         */
        override val canAddManually: Flow<Boolean>
            get() = flowOf(true)


        /**
         * The getter builds a new namer object on every access. Its results depend only on the
         * path, so separate instances give the same answers.
         */
        override val namer: ProjectsManager.ProjectNamer
            get() = object : ProjectsManager.ProjectNamer {
                // The id is the path's hash code written as decimal text. Two equal Path objects
                // for the same location therefore always produce the same id string.
                override fun getId(path: Path): String {
                    return path.hashCode().toString()
                }

                // The display name is the whole path text, not only its last segment.
                override fun getName(path: Path): String {
                    return path.toString()
                }

            }

        /**
         * It emits a single empty list, which matches isProjectListEmpty emitting true.
         */
        override val namedPathFlow: Flow<List<Map.Entry<String, Path>>>
            get() = flowOf(listOf())

        /**
         * A single null emission means collectors never receive any dialog data.
         */
        override val projectSelectionFormTransitionsFlow: Flow<ProjectsManager.DialogData?>
            get() = flowOf(null)

        override val isProjectListEmpty: Flow<Boolean>
            get() = flowOf(true)

        override fun projectClicked(projectId: String) {
            error("Not implemented")
        }

        override fun projectClicked(
            projectId: String,
            context: ClickContext?
        ) {
            error("Not implemented")
        }

        override fun removeProject(projectId: String) {}

        override fun selectExistingProject() {

        }

        /**
         * The filtered list is empty too, so filtering, reordering and removal have no entries to
         * act on.
         */
        override val filteredProjects: Flow<List<Map.Entry<String, Path>>>
            get() = flowOf(listOf())

        override fun reorder(indices: IntArray) {}

        /**
         * Each read creates a fresh MutableStateFlow. A value written into one instance is never
         * seen by the next read, and isFavorite below answers false for every id.
         */
        override val favoriteProjects: StateFlow<Set<String>>
            get() = MutableStateFlow(setOf())

        override fun isFavorite(projectId: String): Boolean {
            return false
        }

        override fun toggleFavorite(projectId: String) {

        }
        /**
         * state also returns a new empty StateFlow on each read. refresh does nothing, so awaiting
         * it never fills the list.
         */
        override val state: StateFlow<List<ApplicationManagerModelProjectEntry>> get() = MutableStateFlow(listOf())
        override suspend fun refresh() {}
    }
}

/**
 * Reading accounts without a provider throws IllegalStateException, just as the window local does.
 */
val LocalAccountManager: ProvidableCompositionLocal<AccountManager> = compositionLocalOf<AccountManager> { error("") }

val LocalOsIntegration = compositionLocalOf<OSIntegrationManager> {
    object : OSIntegrationManager {
        override fun showInFileManager(path: Path?) {
            TODO("Not yet implemented")
        }

        override fun openInTerminal(path: Path?) {
            TODO("Not yet implemented")
        }

        /**
         * Both clipboard calls, this one and setToClipboard, return without doing anything. Copy
         * actions therefore neither throw nor change the system clipboard.
         */
        override fun copyToClipboard(text: String?) {

        }
        override fun openUrl(url: String) = TODO("Not yet implemented")
        override fun openService(instance: ServiceInstance, launcher: Launcher) = TODO("Not yet implemented")
        override fun installSpaceApp() = TODO("Not yet implemented")
        override fun openSignUpPage() = TODO("Not yet implemented")
        override fun openPath(path: String) = TODO("Not yet implemented")
        override fun openFolder(path: String) = TODO("Not yet implemented")
        override fun openLogFile() = TODO("Not yet implemented")
        override fun locateToolLogFile(logsDirectory: String): Boolean = TODO("Not yet implemented")
        override fun openSystemProxySettings() = TODO("Not yet implemented")
        override fun setToClipboard(text: String) {}
        override fun getName(): String = TODO("Not yet implemented")
        override fun getFileManagerName(): String = TODO("Not yet implemented")
        override fun quit() = TODO("Not yet implemented")
    }
}

val LocalSettingsManager = compositionLocalOf<SettingsManager> {
    object : SettingsManager {
        /**
         * The fully qualified flowOf is the same function as the imported one. The flow emits "en"
         * once and then completes.
         */
        override val appLocale: Flow<String?>
            get() = kotlinx.coroutines.flow.flowOf("en")

        override val coroutineContext: CoroutineContext get() = TODO("Not yet implemented")
        override val settings: MutableStateFlow<SelfSettings> get() = TODO("Not yet implemented")
        override fun setProxyPassword(password: String) = TODO("Not yet implemented")
        override fun setAutomaticallyUpdateAllTools(enabled: Boolean) = TODO("Not yet implemented")
        override fun setChannelHistory(enabled: Boolean) = TODO("Not yet implemented")
        override fun setRestartDockWhenUpdated(enabled: Boolean) = TODO("Not yet implemented")
        override fun setShellScriptsEnabled(enabled: Boolean) = TODO("Not yet implemented")
        override fun setShellScriptsDirectory(directory: String) = TODO("Not yet implemented")
        override val onModalActionProgress: (suspend (String) -> Unit) -> Subscription<String> get() = TODO("Not yet implemented")
        override val onModalActionFinished: (suspend (Unit) -> Unit) -> Subscription<Unit> get() = TODO("Not yet implemented")
        override val onProxyCredentialsRequired: (suspend (String) -> Unit) -> Subscription<String> get() = TODO("Not yet implemented")
    }
}

val LocalStorageManager = compositionLocalOf<StorageManager> {
    object : StorageManager {
        override val dir: Path
            get() = TODO("Not yet implemented")

        override val storage: MutableStateFlow<Storage> get() = TODO("Not yet implemented")
        override suspend fun suppressSpaceOnboarding(domain: String) = TODO("Not yet implemented")
    }
}

/**
 * With this default, status emits only null and all three update calls return at once. Update UI
 * sees no status, and starting an update has no effect.
 */
val LocalUpdateManager = compositionLocalOf<UpdateManager> {
    object : UpdateManager {
        override fun startUpdate(path: Path?, restartRequired: Boolean) {
        }

        override val status: Flow<UpdateManager.Status?>
            get() = kotlinx.coroutines.flow.flowOf(null)

        override suspend fun update(restartRequired: Boolean) {}
        override fun updateManually() {}
    }
}

/**
 * Disk usage has no fallback. A read without a provider throws IllegalStateException.
 */
val LocalDiskUsage: ProvidableCompositionLocal<ApplicationDiskUsage> = compositionLocalOf<ApplicationDiskUsage> { error("") }

val LocalFeedjetManager = compositionLocalOf<FeedjetManager> {
    object : FeedjetManager {
        /**
         * It returns a new zero-length array for every URI, so consumers get empty bytes rather
         * than null.
         */
        override fun getResource(resourceUri: String): ByteArray {
            return ByteArray(0)
        }

        /**
         * Both click handlers discard their input, and installFeedjet returns at once without
         * suspending.
         */
        override fun click(resourceUri: URI) {
        }

        override fun buttonClicked(id: String) {
        }

        override fun proposeInstallItem(listener: suspend (RemoteFeedItem) -> Unit): Subscription<RemoteFeedItem> = TODO("Not yet implemented")
        override suspend fun installFeedjet(item: RemoteFeedItem) {}
    }
}

val LocalThemeManager = compositionLocalOf<ThemeManager> {
    object : ThemeManager {
        override fun getPreference(): String {
            TODO("Not yet implemented")
        }

        override fun getCurrentTheme(): String {
            TODO("Not yet implemented")
        }

        override fun isSyncWithOsActive(): Boolean {
            TODO("Not yet implemented")
        }

        override fun callMeFromJs() {
        }

        override fun getStateFlow(): Flow<ThemeManager.ThemeState?> {
            TODO("Not yet implemented")
        }

        /**
         * The theme reports light whenever no provider is present. nativeThemeCallback builds a
         * new callback that ignores its input on each read.
         */
        override val isDarkTheme: Boolean get() = false
        override val nativeThemeCallback: ThemeCallback get() = ThemeCallback {}
    }
}

/**
 * This throws IllegalStateException directly, which has the same effect as the error calls on the
 * other required locals.
 */
val LocalI18n = compositionLocalOf<I18n> { throw IllegalStateException() }

val LocalSnackbarManager = compositionLocalOf<SnackbarManager> {
    object : SnackbarManager {
        override fun dismissSystemNotification(id: String?) {
        }

        /**
         * It emits one empty collection, so no snack is ever listed.
         */
        override val messagesFlow: Flow<Collection<Snack>>
            get() = kotlinx.coroutines.flow.flowOf(emptyList())

        override fun discardSnack(id: Long?) {
            TODO("Not yet implemented")
        }

        override fun callAction(id: Long?, action: String?) {
            TODO("Not yet implemented")
        }

        /**
         * It returns null at once instead of true or false, so callers that branch on the result
         * have to handle null.
         */
        override suspend fun showSnackbar(info: SnackbarInfo): Boolean? = null
    }
}

// Int array holder, cleared when this file's locals are initialized
private var flags: IntArray? = null

/**
 * Both lookups return null for every input, so link descriptions and loaded bytes are always
 * absent.
 */
val LocalExternalResourceLoader = compositionLocalOf<ExternalResourceLoader> {
    object : ExternalResourceLoader {
        override fun loadExternalLinkDescription(url: URI, accessToken: String?): ExternalResourceLoader.LinkDescription? {
            return null
        }

        override suspend fun load(url: String): ByteArray? = null
    }
}

val LocalStatisticsManager = compositionLocalOf<StatisticsManager> {
    object : StatisticsManager {
        /**
         * Flag setters such as this one discard their argument, as do the mouse-hint,
         * recommended-first and compact-mode setters. Nothing is recorded when no real statistics
         * manager is provided.
         */
        override fun setFirstTimeLaunch(isFirstTimeLaunch: Boolean) {
        }

        override fun setShowRecommendedFirst(showRecommendedFirst: Boolean) {
        }

        override fun setShowMouseHint(showMouseHint: Boolean) {
        }

        override fun closeSession() {
            TODO("Not yet implemented")
        }

        override fun getClientCesPath(): Path? {
            TODO("Not yet implemented")
        }

        override fun setHasToolVersionChanged(hasToolVersionChanged: Boolean) {
            TODO("Not yet implemented")
        }

        override fun setShowRecentsFirst(showRecentsFirst: Boolean) {
            TODO("Not yet implemented")
        }

        override fun setShowCompactMode(showCompactMode: Boolean) {
        }

        override fun addCompactViewToggledEvent(compactView: Boolean) {
        }

        override fun addActionButtonEvent(button: String?) {
            TODO("Not yet implemented")
        }

        override fun addEnvironmentNumberMetaField(key: String?, value: Int) {
            TODO("Not yet implemented")
        }

        override fun setAllToolsCesPath(lastAllToolsCesPath: Path?) {
            TODO("Not yet implemented")
        }
    }
}

/**
 * Enterprise configuration has no fallback. A read without a provider throws
 * IllegalStateException.
 */
val LocalEnterpriseConfigManager: ProvidableCompositionLocal<EnterpriseConfigManager> = compositionLocalOf<EnterpriseConfigManager> { error("") }

val LocalEnterpriseInviteManager = compositionLocalOf<EnterpriseInvitationManager> {
    object : EnterpriseInvitationManager {
        /**
         * An arriving invite is discarded, including its expiry timestamp, so the default never
         * holds a current invitation.
         */
        override fun inviteArrived(user: String?, invitation: String?, expireDate: Long) {
        }

        override fun getInvitationFlow(): Flow<EnterpriseInvitationManager.Invitation?> {
            TODO("Not yet implemented")
        }

        override fun ignoreCurrentInvitation() {
            TODO("Not yet implemented")
        }

        override fun acceptCurrentInvitation() {
            TODO("Not yet implemented")
        }

        override fun declineCurrentInvitation() {
            TODO("Not yet implemented")
        }

        override val candidateUserConfig: (suspend (ToolboxEnterpriseMachineConfigSuggestion) -> Unit) -> Subscription<ToolboxEnterpriseMachineConfigSuggestion> get() = TODO("Not yet implemented")
    }
}

val LocalServiceManager = compositionLocalOf<ServiceManager> {
    object : ServiceManager {
        override fun getSelectedItem(): String? {
            TODO("Not yet implemented")
        }

        override fun selectItem(item: String) {
            TODO("Not yet implemented")
        }

        override fun getActiveServicesFlow(): Flow<MutableList<String>> {
            TODO("Not yet implemented")
        }

        override val coroutineContext: CoroutineContext get() = TODO("Not yet implemented")
        /**
         * services is a new empty list on each read. serviceInstances is likewise a new empty
         * StateFlow per read, so instances added to one are not seen by the next read.
         */
        override val services: List<Service<out ServiceInstance>> get() = listOf()
        override val serviceInstances: StateFlow<List<ServiceInstance>> get() = MutableStateFlow(listOf())
        override val spaceService: SpaceServiceManager get() = TODO("Not yet implemented")
        override suspend fun connect(service: Service<*>) = TODO("Not yet implemented")
        override suspend fun connect(serviceId: String, config: ServiceConfig) = TODO("Not yet implemented")
        override fun disconnect(instance: ServiceInstance) = TODO("Not yet implemented")
        override suspend fun disconnect(instanceId: String) = TODO("Not yet implemented")
    }
}

/**
 * The end-user agreement manager has no fallback. Reading it without a provider throws
 * IllegalStateException.
 */
val LocalEndUserAgreementManager: ProvidableCompositionLocal<EndUserAgreementManager> = compositionLocalOf<EndUserAgreementManager> { error("") }

val LocalOnboardingManager = compositionLocalOf<OnboardingManager> {
    object : OnboardingManager {
        /**
         * Advancing the tip balloon does nothing, and actualModalDialogFlow emits only null.
         */
        override fun openNextTipBalloon() {
        }

        override fun startOnboarding(startsFromToolbar: Boolean?) {
            TODO("Not yet implemented")
        }

        override val actualModalDialogFlow: Flow<String?>
            get() = kotlinx.coroutines.flow.flowOf(null)

        /**
         * saveCurrentTechnicalStep discards its argument, so the step never advances. For example,
         * saving 3 and reading back still yields 0, and reset has nothing to clear.
         */
        override val currentTechnicalStep: Int get() = 0
        override fun saveCurrentTechnicalStep(step: Int) {}
        override fun reset() {}
    }
}

/**
 * This stores the caller's array reference without copying it, so later writes into that array
 * show through getFlags. Passing null clears the reference, and nothing else in the file assigns
 * it after its null start.
 */
fun setFlags(values: IntArray?) {
    flags = values
}

/**
 * It returns the same array instance last passed to setFlags, or null if setFlags was never called
 * or was last given null. Every caller shares that one mutable instance.
 */
fun getFlags(): IntArray? {
    return flags
}

// Callers read the locals under these names too
@JvmField val localAccountManager = LocalAccountManager
/**
 * Each alias holds the same CompositionLocal object as its capitalized original, so a value
 * provided through either name is seen by reads of the other. Top-level properties initialize in
 * declaration order, so every alias captures an already created local. JvmField exposes each alias
 * as a plain static field rather than a getter.
 */
@JvmField val localApplicationManager = LocalApplicationManager
@JvmField val localApplicationWindow = LocalApplicationWindow
@JvmField val localDiskUsage = LocalDiskUsage
@JvmField val localEnterpriseConfigManager = LocalEnterpriseConfigManager
@JvmField val localFeedjetManager = LocalFeedjetManager
@JvmField val localI18n = LocalI18n
@JvmField val localOnboardingManager = LocalOnboardingManager
@JvmField val localOsIntegration = LocalOsIntegration
@JvmField val localProjectsManager = LocalProjectsManager
@JvmField val localServiceManager = LocalServiceManager
@JvmField val localSettingsManager = LocalSettingsManager
@JvmField val localSnackbarManager = LocalSnackbarManager
@JvmField val localStatisticsManager = LocalStatisticsManager
@JvmField val localStorageManager = LocalStorageManager
