/*
 * Builds the Compose content of the Toolbox window and routes its keyboard input. ToolboxWindow is
 * a coroutine scope on the main dispatcher. It owns a saveable-state registry backed by a plain
 * map, and a navigator created lazily from that registry and the start screen.
 * ToolboxWindowContent publishes the managers through composition locals and draws a Scaffold. The
 * Scaffold's body subscribes to signals, navigates to the start screen, registers the window's
 * shortcuts and draws the screen. Key events reach ComposeApplicationWindow through
 * PreviewKeyEventHandler and KeyEventHandler, and small function classes carry the work that tabs
 * and shortcuts start.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.LocalMinimumTouchTargetEnforcement
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.SwipeableState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.saveable.SaveableStateRegistry
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import com.jetbrains.toolbox.ApplicationDiskUsage
import com.jetbrains.toolbox.ApplicationManager
import com.jetbrains.toolbox.EndUserAgreementManager
import com.jetbrains.toolbox.ExternalResourceLoader
import com.jetbrains.toolbox.FeedjetManager
import com.jetbrains.toolbox.ModelJson
import com.jetbrains.toolbox.ModelUpdateReason
import com.jetbrains.toolbox.OSIntegrationManager
import com.jetbrains.toolbox.SettingsManager
import com.jetbrains.toolbox.Tab
import com.jetbrains.toolbox.ThemeManager
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.UpdateManager
import com.jetbrains.toolbox.accounts.AccountManager
import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.enterprise.EnterpriseConfigManager
import com.jetbrains.toolbox.enterprise.EnterpriseInvitationManager
import com.jetbrains.toolbox.exitGracefully
import com.jetbrains.toolbox.fus.Fus
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UISettings
import com.jetbrains.toolbox.i18n.setupLocale
import com.jetbrains.toolbox.manager.OnboardingManager
import com.jetbrains.toolbox.manager.ProjectsManager
import com.jetbrains.toolbox.manager.ServiceManager
import com.jetbrains.toolbox.manager.SnackbarManager
import com.jetbrains.toolbox.manager.SnackbarManagerImpl
import com.jetbrains.toolbox.manager.StatisticsManager
import com.jetbrains.toolbox.manager.StorageManager
import compose.ApplicationWindow
import compose.Shortcut
import compose.navigation.CheckForUpdates
import compose.navigation.Hotkey
import compose.navigation.NavigateBack
import compose.navigation.NavigateToKitchenSink
import compose.navigation.NavigateToSettings
import compose.navigation.Navigator
import compose.navigation.QuitApp
import java.awt.Frame
import java.awt.GraphicsConfiguration
import java.awt.event.WindowEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import navigation.LocalNavigator
import navigation.Screen
import unnamed.DisposableSignalSubscription

class ToolboxWindow(
    val applicationManager: ApplicationManager,
    val accountManager: AccountManager,
    val projectsManager: ProjectsManager,
    val osIntegrationManager: OSIntegrationManager,
    val statisticsManager: StatisticsManager,
    val feedjetManager: FeedjetManager,
    val serviceManager: ServiceManager,
    val endUserAgreementManager: EndUserAgreementManager,
    val onboardingManager: OnboardingManager,
    val themeManager: ThemeManager,
    val settingsManager: SettingsManager,
    val snackbarManager: SnackbarManager,
    val updateManager: UpdateManager,
    val storageManager: StorageManager,
    val diskUsage: ApplicationDiskUsage,
    val resourceLoader: ExternalResourceLoader,
    val enterpriseConfigManager: EnterpriseConfigManager,
    val enterpriseInviteManager: EnterpriseInvitationManager,
    val startScreen: Screen,
) : CoroutineScope {
    /**
     * A SupervisorJob keeps one failing child, such as a tab or shortcut coroutine, from
     * cancelling the scope and its other children. Dispatchers.Main runs the launched work on the
     * UI thread.
     */
    override val coroutineContext = SupervisorJob() + Dispatchers.Main

    // UI state kept while the window's content is rebuilt
    val savedState = mutableMapOf<String, List<Any?>>()
    /**
     * The registry restores its values from savedState. SwipeableStateFilter is its can-be-saved
     * check, so the registry refuses any SwipeableState value.
     */
    val registry = SaveableStateRegistry(savedState, SwipeableStateFilter)
    /**
     * NavigatorFactory serves as the lazy initializer, so the navigator is built on first access.
     * The registry is declared above it and already exists by then.
     */
    val navigator by lazy(NavigatorFactory(this, startScreen, registry))
    /**
     * While this is null, every call through it is skipped, including the enable toggles in
     * preventWindowFocusLoss and the simulated focus loss.
     */
    var focusListener: ToolboxWindowFocusListener? = null

    /**
     * Adapts an AWT frame to ApplicationWindow and keeps a list of shortcuts that the key handlers
     * below search. The frame is a var, so it can be swapped later.
     */
    inner class ComposeApplicationWindow(override var window: Frame?) : ApplicationWindow {
        private val shortcuts = mutableListOf<Shortcut>()
        /**
         * Falls back to 0 when the frame is null or is not a ComposeWindow.
         */
        override val handle: Long get() = (window as? ComposeWindow)?.windowHandle ?: 0L
        /**
         * This holds a fallback per event type that only onKeyEvent consults, and only after no
         * shortcut matched. A null or false result counts as not handled.
         */
        override val defaultKeyAction = mutableMapOf<KeyEventType, (KeyEvent) -> Boolean?>()

        /**
         * Turns the focus listener off while action runs, so focus changes it causes are not
         * reported. The finally block turns it back on even if action throws.
         */
        override fun preventWindowFocusLoss(action: () -> Unit) {
            focusListener?.enabled = false
            try {
                action()
            } finally {
                focusListener?.enabled = true
            }
        }

        /**
         * Returns the new Shortcut so the caller can later pass that same instance to
         * removeShortcut. Adding the same hotkey twice keeps both entries.
         */
        override fun addShortcut(hotkey: Hotkey, onPreviewEvent: Boolean, action: () -> Unit): Shortcut =
            Shortcut(hotkey, onPreviewEvent, action).also { shortcuts.add(it) }

        /**
         * Removing a shortcut that is not in the list changes nothing.
         */
        override fun removeShortcut(shortcut: Shortcut) {
            shortcuts.remove(shortcut)
        }

        /**
         * The preview pass only considers shortcuts registered with onPreviewEvent set to true.
         */
        fun onPreviewKeyEvent(event: KeyEvent): Boolean = runShortcut(event, true)

        /**
         * Shortcuts for the normal pass go first. The default action for the event type runs only
         * when none matched, and the event counts as handled only if that action returns true.
         */
        fun onKeyEvent(event: KeyEvent): Boolean =
            runShortcut(event, false) || defaultKeyAction[event.type]?.invoke(event) == true

        // the shortcut added last wins, so a screen can take over a key of the window
        private fun runShortcut(event: KeyEvent, preview: Boolean): Boolean {
            // Only key presses trigger shortcuts. Key releases return false, so one press fires an
            // action once and not twice.
            if (event.type != KeyEventType.KeyDown) return false
            // This filters by pass first and then by hotkey. For example, a preview shortcut for a
            // key is never found by onKeyEvent.
            val shortcut = shortcuts.lastOrNull { it.isOnPreviewEvent == preview && it.hotkey.matches(event) } ?: return false
            // The action runs synchronously, and the true result below tells the caller that the
            // event was consumed.
            shortcut.action()
            return true
        }
    }

    /**
     * The tab-selection callback starts the suspending work on the window's scope, so the caller
     * returns at once.
     */
    class ToolboxWindowContentTab(private val window: ToolboxWindow) : (Tab) -> Unit {
        override fun invoke(tab: Tab) {
            window.launch { ToolboxWindowContentTabSelected(window, tab).run() }
        }
    }

    /**
     * Merges the registry's current save into savedState. A key with a new value overwrites the
     * old one, and a key missing from this save keeps its earlier value.
     */
    class ToolboxWindowContentSave(private val window: ToolboxWindow, private val registry: SaveableStateRegistry) : () -> Unit {
        override fun invoke() {
            window.savedState.putAll(registry.performSave())
        }
    }

    class ToolboxWindowContentTabSelected(private val window: ToolboxWindow, private val newTab: Tab) {
        suspend fun run() {
            // The selected tab is stored first. After that it is reported to statistics.
            window.storageManager.storage.update { it.copy(tab = newTab) }
            window.statisticsManager.logger.log(Fus.States.UI.tabs, newTab)
            // Only the Projects tab triggers a refresh, so other tabs show their data unchanged.
            if (newTab == Tab.Projects) {
                window.projectsManager.refresh()
            }
        }
    }

    /**
     * For NavigateBack, this sends a lost-focus event through the focus listener, but only while
     * the main screen is current. On any other screen it does nothing.
     */
    class ApplicationShortcutsFocusLost(private val navigator: Navigator, private val window: ToolboxWindow, private val appWindow: ComposeApplicationWindow) : () -> Unit {
        override fun invoke() {
            if (navigator.current.value == Screen.Main) {
                window.focusListener?.windowLostFocus(WindowEvent(appWindow.window, WindowEvent.WINDOW_LOST_FOCUS))
            }
        }
    }

    class ApplicationShortcutsRefresh(private val applicationManager: ApplicationManager) {
        suspend fun run() {
            // The refresh is only scheduled and tagged as requested by the user, so this returns
            // without waiting for the list.
            applicationManager.scheduleApplicationsListRefresh(ModelUpdateReason.USER_REQUEST)
        }
    }

    class ApplicationShortcutsNavigate(private val navigator: Navigator) : () -> Unit {
        override fun invoke() {
            // Opens the kitchen-sink screen through the navigator.
            navigator.navigate(Screen.KitchenSink)
        }
    }

    class ApplicationShortcutsWindow(private val appWindow: ComposeApplicationWindow, private val window: ToolboxWindow) : () -> Unit {
        override fun invoke() {
            // The window is hidden first, so it disappears before the asynchronous exit starts.
            appWindow.window?.isVisible = false
            window.launch { ApplicationShortcutsExit(window).run() }
        }
    }

    /**
     * Marks a statistics record as an OPEN action generated by a HOTKEY, for settings opened by a
     * shortcut.
     */
    object ApplicationShortcutsFusSettings : (UISettings) -> Unit {
        override fun invoke(settings: UISettings) {
            settings.action = UIAction.OPEN
            settings.generator = UIGenerator.HOTKEY
        }
    }

    class ApplicationShortcutsExit(private val window: ToolboxWindow) {
        suspend fun run() {
            // Calls exitGracefully with the statistics manager and the second unpacked entry.
            exitGracefully(window.statisticsManager, exitingReasons[1])
        }

        companion object {
            private val exitingReasons = unpackStrings("")

            // Entries are stored back to back, each one after a char holding its length; the first has length 47.
            private fun unpackStrings(packed: String): Array<String> {
                // The result has room for exactly two entries. A packed text with more entries
                // would overflow this array.
                val result = Array(2) { "" }
                var count = 0
                val total = packed.length
                var length = 47
                var start = -1
                while (true) {
                    // The first entry has no length char before it. start begins at -1, so after
                    // this step each entry starts just past its length char.
                    start++
                    result[count++] = decodeChars(11, prepareChars(packed.substring(start, minOf(start + length, packed.length))))
                    start += length
                    if (start >= total) {
                        break
                    }
                    // The length of the next entry is the code of the char right after the
                    // previous entry.
                    length = packed[start].code
                }
                return result
            }

            private fun prepareChars(text: String): CharArray {
                val chars = text.toCharArray()
                // An entry of exactly one char gets an extra fixed XOR before the general
                // decoding.
                if (chars.size == 1) {
                    chars[0] = (chars[0].code xor 0x62).toChar()
                }
                return chars
            }

            private fun decodeChars(key: Int, chars: CharArray): String {
                for (index in chars.indices) {
                    // The mask repeats every seven positions, so chars at index 0, 7, 14 share the
                    // same mask.
                    val mask = when (index % 7) {
                        0 -> 28
                        1 -> 75
                        2 -> 69
                        3 -> 72
                        4 -> 7
                        5 -> 114
                        else -> 98
                    }
                    // Each char is XORed with the key combined with its mask. Applying the same
                    // step twice gives back the original char.
                    chars[index] = (chars[index].code xor (key xor mask)).toChar()
                }
                // Interning returns the canonical pooled instance of the decoded text.
                return String(chars).intern()
            }
        }
    }

    /**
     * Reads the model, settings and update states here, so changes to them recompose this content.
     * The composition locals make the managers reachable from any screen without passing them
     * down.
     */
    @OptIn(ExperimentalMaterialApi::class)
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
            // derivedStateOf reads the settings state, so the locale is set up again when the
            // settings change, and readers recompose only when the result differs.
            derivedStateOf { setupLocale(settings.ui.language.locale) }
        }
        // When the snackbar manager is SnackbarManagerImpl, its own host state is used, so
        // messages it posts show in this Scaffold. Otherwise a fresh host is used that no manager
        // feeds.
        val scaffoldState = rememberScaffoldState(snackbarHostState = remember { (snackbarManager as? SnackbarManagerImpl)?.hostState ?: SnackbarHostState() })
        // Providing false for LocalMinimumTouchTargetEnforcement stops Material components from
        // padding themselves to the minimum touch size.
        CompositionLocalProvider(
            LocalApplicationWindow provides composeApplicationWindow,
            LocalNavigator provides navigator,
            LocalApplicationManager provides applicationManager,
            LocalProjectsManager provides projectsManager,
            LocalAccountManager provides accountManager,
            LocalOsIntegration provides osIntegrationManager,
            LocalSettingsManager provides settingsManager,
            LocalStorageManager provides storageManager,
            LocalUpdateManager provides updateManager,
            LocalDiskUsage provides diskUsage,
            LocalFeedjetManager provides feedjetManager,
            LocalThemeManager provides themeManager,
            LocalI18n provides uii18n,
            LocalSnackbarManager provides snackbarManager,
            LocalExternalResourceLoader provides resourceLoader,
            LocalStatisticsManager provides statisticsManager,
            LocalEnterpriseConfigManager provides enterpriseConfigManager,
            LocalEnterpriseInviteManager provides enterpriseInviteManager,
            LocalMinimumTouchTargetEnforcement provides false,
            LocalServiceManager provides serviceManager,
            LocalEndUserAgreementManager provides endUserAgreementManager,
            LocalOnboardingManager provides onboardingManager
        ) {
            // The holder keeps saveable state per screen key while a screen is off the
            // composition.
            val holder = rememberSaveableStateHolder()
            Scaffold(
                scaffoldState = scaffoldState,
                snackbarHost = snackbarHostLambda
            ) { ScaffoldBody(holder, state, updates) }
        }
    }

    // The Scaffold's content: the signals that open screens, the window's shortcuts and the current screen
    @Composable
    private fun ScaffoldBody(holder: SaveableStateHolder, state: ModelJson, updates: UpdateInfo) {
        // Each subscription lasts as long as ScaffoldBody stays in the composition, and all six
        // end together when it leaves.
        DisposableSignalSubscription(LicenseAgreementSubscription(this))
        DisposableSignalSubscription(ProposeInstallSubscription(this))
        DisposableSignalSubscription(EnterpriseSuggestionSubscription(this))
        DisposableSignalSubscription(ModalActionSubscription(this))
        DisposableSignalSubscription(ModalActionFinishedSubscription(this))
        DisposableSignalSubscription(ProxyCredentialsEffect(this))
        // The Unit key makes this run once each time the body enters the composition, not on every
        // recomposition.
        LaunchedEffect(Unit) { navigateToStartScreen(this@ToolboxWindow, startScreen) }
        (LocalApplicationWindow.current as? ComposeApplicationWindow)?.let { ApplicationShortcuts(it) }
        // rememberUpdatedState lets the content read the latest model and update info without
        // building a new lambda object for each value. The Scaffold's inner padding is replaced by
        // zero padding.
        ScaffoldContentLambda(this, holder, rememberUpdatedState(state), rememberUpdatedState(updates)).Content(PaddingValues())
    }

    @Composable
    private fun ApplicationShortcuts(appWindow: ComposeApplicationWindow) {
        // The effect is keyed on appWindow, so a different window object first removes the
        // shortcuts from the old one and then registers them on the new one.
        DisposableEffect(appWindow) {
            val shortcuts = listOf(
                appWindow.addShortcut(NavigateToKitchenSink, action = ApplicationShortcutsNavigate(navigator)),
                appWindow.addShortcut(CheckForUpdates) { launch { ApplicationShortcutsRefresh(applicationManager).run() } },
                appWindow.addShortcut(QuitApp, action = ApplicationShortcutsWindow(appWindow, this@ToolboxWindow)),
                appWindow.addShortcut(NavigateToSettings) {
                    statisticsManager.logger.logVararg(Fus.Counters.UI.selfSettings, ApplicationShortcutsFusSettings)
                    navigator.navigate(Screen.Settings(), generator = UIGenerator.HOTKEY)
                },
                appWindow.addShortcut(NavigateBack, false, ApplicationShortcutsFocusLost(navigator, this@ToolboxWindow, appWindow)),
            )
            // Only the instances this effect added are removed, so shortcuts that screens
            // registered stay in place.
            onDispose { shortcuts.forEach(appWindow::removeShortcut) }
        }
    }
}

/**
 * Wraps the window's onPreviewKeyEvent as a (KeyEvent) -> Boolean function object.
 */
internal class PreviewKeyEventHandler(
    private val receiver: ToolboxWindow.ComposeApplicationWindow
) : Function1<KeyEvent, Boolean> {
    override fun invoke(event: KeyEvent): Boolean {
        return receiver.onPreviewKeyEvent(event)
    }
}

/**
 * Wraps the window's onKeyEvent as a (KeyEvent) -> Boolean function object.
 */
internal class KeyEventHandler(
    private val receiver: ToolboxWindow.ComposeApplicationWindow
) : Function1<KeyEvent, Boolean> {
    override fun invoke(event: KeyEvent): Boolean {
        return receiver.onKeyEvent(event)
    }
}

/**
 * Serves as the registry's can-be-saved check and returns false only for SwipeableState values.
 */
@OptIn(ExperimentalMaterialApi::class)
private object SwipeableStateFilter : Function1<Any, Boolean> {
    override fun invoke(it: Any): Boolean {
        // swipeable states are not saved
        return it !is SwipeableState<*>
    }
}

/**
 * Turns a screen configuration into the text form of its bounds, for example when joining several
 * configurations into one line.
 */
internal object BoundsFormatter : Function1<GraphicsConfiguration, CharSequence> {
    override fun invoke(it: GraphicsConfiguration): CharSequence {
        return it.bounds.toString()
    }
}

// Runs garbage collection, waits a second and runs it once more
internal suspend fun gcAfterDelay() {
    System.gc()
    delay(1000L)
    System.gc()
}

// The block ProxyCredentialsCollector runs for each request
internal fun ProxyCredentialsSnackbarBlock(window: ToolboxWindow, proxyUrl: String): suspend CoroutineScope.() -> Unit =
    { ProxyEditSnackbarAction(window, proxyUrl)(this) }
