package com.jetbrains.toolbox.demo

import androidx.compose.material.LocalMinimumTouchTargetEnforcement
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.SwipeableState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.input.key.KeyEvent
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.i18n.setupLocale
import java.awt.GraphicsConfiguration
import kotlinx.coroutines.delay
import navigation.localNavigator

class ToolboxWindow(
    private val applicationManager: ApplicationManager,
    private val accountManager: AccountManager,
    private val projectsManager: ProjectsManager,
    private val osIntegrationManager: OsIntegrationManager,
    private val statisticsManager: StatisticsManager,
    private val feedjetManager: FeedjetManager,
    private val serviceManager: ServiceManager,
    private val endUserAgreementManager: EndUserAgreementManager,
    private val onboardingManager: OnboardingManager,
    private val themeManager: ThemeManager,
    private val settingsManager: SettingsManager,
    private val snackbarManager: SnackbarManager,
    private val updateManager: UpdateManager,
    private val storageManager: StorageManager,
    private val diskUsage: DiskUsage,
    private val resourceLoader: ExternalResourceLoader,
    private val enterpriseConfigManager: EnterpriseConfigManager,
    private val enterpriseInviteManager: EnterpriseInviteManager,
    val navigator: Navigator,
) {
    @Composable
    fun ToolboxWindowContent(
        composeApplicationWindow: ComposeApplicationWindow,
        modelState: State<ModelJson>,
        settingsState: State<SelfSettings>,
        updatesState: State<UpdateInfo>,
    ) {
        val state by modelState
        val settings by settingsState
        val updates by updatesState
        // The UI translation follows the language chosen in the settings
        val uii18n by remember {
            derivedStateOf { setupLocale(settings.ui.language.locale) }
        }
        val scaffoldState = rememberScaffoldState(snackbarHostState = remember { SnackbarHostState() })
        CompositionLocalProvider(
            localApplicationWindow provides composeApplicationWindow,
            localNavigator provides navigator,
            localApplicationManager provides applicationManager,
            localProjectsManager provides projectsManager,
            localAccountManager provides accountManager,
            localOsIntegration provides osIntegrationManager,
            localSettingsManager provides settingsManager,
            localStorageManager provides storageManager,
            localUpdateManager provides updateManager,
            localDiskUsage provides diskUsage,
            localFeedjetManager provides feedjetManager,
            localThemeManager provides themeManager,
            localI18n provides uii18n,
            localSnackbarManager provides snackbarManager,
            localExternalResourceLoader provides resourceLoader,
            localStatisticsManager provides statisticsManager,
            localEnterpriseConfigManager provides enterpriseConfigManager,
            localEnterpriseInviteManager provides enterpriseInviteManager,
            LocalMinimumTouchTargetEnforcement provides false,
            localServiceManager provides serviceManager,
            localEndUserAgreementManager provides endUserAgreementManager,
            localOnboardingManager provides onboardingManager
        ) {
            val holder = rememberSaveableStateHolder()
            Scaffold(
                scaffoldState = scaffoldState,
                snackbarHost = { SnackbarHost(it) }
            ) { ScaffoldBody(holder, state, updates) }
        }
    }
}

private class PreviewKeyEventHandler(
    private val receiver: ToolboxWindow.ComposeApplicationWindow
) : Function1<KeyEvent, Boolean> {
    override fun invoke(event: KeyEvent): Boolean {
        return receiver.onPreviewKeyEvent(event)
    }
}

private class KeyEventHandler(
    private val receiver: ToolboxWindow.ComposeApplicationWindow
) : Function1<KeyEvent, Boolean> {
    override fun invoke(event: KeyEvent): Boolean {
        return receiver.onKeyEvent(event)
    }
}

private object SwipeableStateFilter : Function1<Any, Boolean> {
    override fun invoke(it: Any): Boolean {
        // swipeable states are not saved
        return it !is SwipeableState<*>
    }
}

private object BoundsFormatter : Function1<GraphicsConfiguration, CharSequence> {
    override fun invoke(it: GraphicsConfiguration): CharSequence {
        return it.bounds.toString()
    }
}

// Runs garbage collection, waits a second and runs it once more
private suspend fun gcAfterDelay() {
    System.gc()
    delay(1000L)
    System.gc()
}
