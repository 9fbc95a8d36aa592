/*
 * Starts the desktop program and keeps its single window on screen. main sets up logging, builds
 * every manager through createToolboxWindow, and chooses between tray mode and normal-window mode
 * before handing control to the Compose application. ToolboxApplication keeps one visibility state
 * for the window, which the tray icon, the global hotkey, focus loss and the close button all
 * change. Each path that shows the window also schedules a refresh of the application list.
 * Settings, model and update info are collected as Compose state, so the theme, the hotkey and the
 * content follow later changes without a restart.
 */
package com.jetbrains.toolbox.demo

import androidx.compose.material.MaterialTheme
import androidx.compose.material.SnackbarData
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.LocalSaveableStateRegistry
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.WindowState
import androidx.compose.ui.window.application
import com.jetbrains.toolbox.ApplicationDiskUsageImpl
import com.jetbrains.toolbox.ApplicationManagerImpl
import com.jetbrains.toolbox.Build
import com.jetbrains.toolbox.EndUserAgreementManagerImpl
import com.jetbrains.toolbox.ExternalResourceLoaderImpl
import com.jetbrains.toolbox.FeedjetManagerImpl
import com.jetbrains.toolbox.GlobalHotkey
import com.jetbrains.toolbox.ModelUpdateReason
import com.jetbrains.toolbox.StandardPaths
import com.jetbrains.toolbox.UpdateInfo
import com.jetbrains.toolbox.OSIntegrationManagerImpl
import com.jetbrains.toolbox.SettingsManagerImpl
import com.jetbrains.toolbox.ThemeManagerImpl
import com.jetbrains.toolbox.UpdateManagerImpl
import com.jetbrains.toolbox.setupLogging
import com.jetbrains.toolbox.accounts.AccountManagerImpl
import com.jetbrains.toolbox.accounts.JetBrainsAccountProviderImpl
import com.jetbrains.toolbox.accounts.SpaceAccountProviderImpl
import com.jetbrains.toolbox.accounts.ToolboxEnterpriseAccountProviderImpl
import com.jetbrains.toolbox.datamodel.GraphicsApi
import com.jetbrains.toolbox.enterprise.EnterpriseConfigManagerImpl
import com.jetbrains.toolbox.enterprise.EnterpriseInvitationManagerImpl
import com.jetbrains.toolbox.manager.OnboardingManagerImpl
import com.jetbrains.toolbox.manager.ProjectsManagerImpl
import com.jetbrains.toolbox.manager.ServiceManagerImpl
import com.jetbrains.toolbox.manager.SnackbarManagerImpl
import com.jetbrains.toolbox.manager.StatisticsManagerImpl
import com.jetbrains.toolbox.manager.StorageManagerImpl
import compose.components.snackbars.DismissableSnackbar
import java.awt.EventQueue
import java.awt.GraphicsEnvironment
import java.awt.SystemTray
import java.awt.TrayIcon
import java.nio.file.Path
import java.nio.file.Paths
import javax.imageio.ImageIO
import jewel.JewelTheme
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import navigation.Screen
import org.tinylog.kotlin.Logger
import unnamed.APP_WINDOW_HEIGHT
import unnamed.APP_WINDOW_HEIGHT_SCREEN_RATIO
import unnamed.APP_WINDOW_OFFSET
import unnamed.APP_WINDOW_WIDTH

/**
 * Every snackbar is drawn as a dismissable snackbar; keeping the lambda in a value reuses one
 * instance instead of building one per host.
 */
private val snackbarLambda: @Composable() (SnackbarData) -> Unit =
    { data -> DismissableSnackbar(data) }

/**
 * A host that draws each queued snackbar with snackbarLambda.
 */
internal val snackbarHostLambda: @Composable() (SnackbarHostState) -> Unit =
    { hostState -> SnackbarHost(hostState, snackbar = snackbarLambda) }

fun main() {
    // Logging is set up before anything else, so the start message and every manager's
    // construction are already logged.
    setupLogging(Paths.get(StandardPaths.getAppLocalDataLocation(), "logs"), SettingsManagerImpl.defaultConfigDir())
    Logger.info { "${Build.applicationFullNameVersion} starts" }
    // One update manager is shared: createToolboxWindow starts it, and its updateInfo flow is
    // passed separately to the UI.
    val updateManager = UpdateManagerImpl()
    val window = createToolboxWindow(updateManager)
    // Without a tray on this desktop, or when the settings ask for it, the program is a normal window
    // that stays open on focus loss
    val windowMode = window.settingsManager.settings.value.ui.windowMode || !SystemTray.isSupported()
    // the renderer chosen in the settings takes effect from this start on
    window.settingsManager.settings.value.internal.graphicsApi.takeIf { it != GraphicsApi.DEFAULT }
        ?.let { System.setProperty("skiko.renderApi", it.name) }
    // application runs the composition and does not return until the program exits; windowMode is
    // fixed for that whole run.
    application {
        ToolboxApplication(window, windowMode, updateManager.updateInfo)
    }
}

/**
 * Creates every manager and the window that hands them to the screens; the settings are kept in [configDir],
 * the UI state and the logs in [dataDir]. The first screen is the agreement until it is accepted,
 * then onboarding until it is finished, then Main.
 */
fun createToolboxWindow(
    updateManager: UpdateManagerImpl = UpdateManagerImpl(),
    configDir: Path = SettingsManagerImpl.defaultConfigDir(),
    dataDir: Path = Paths.get(StandardPaths.getAppLocalDataLocation()),
): ToolboxWindow {
    // Settings are built first because most of the following managers take them.
    val settingsManager = SettingsManagerImpl(configDir)
    val storageManager = StorageManagerImpl(dataDir)
    // With the default dataDir this is the same logs folder that setupLogging in main writes to.
    val statisticsManager = StatisticsManagerImpl(settingsManager, dataDir.resolve("logs"))
    val onboardingManager = OnboardingManagerImpl(storageManager)
    // The agreement and onboarding managers share one storage manager.
    val endUserAgreementManager = EndUserAgreementManagerImpl(storageManager, onboardingManager)
    val applicationManager = ApplicationManagerImpl(settingsManager)
    // The update manager can start only here, because its start needs both the settings and the
    // application manager.
    updateManager.start(settingsManager, applicationManager)
    val osIntegrationManager = OSIntegrationManagerImpl(statisticsManager, dataDir.resolve("logs"))
    // The accounts of this service manager are passed on to AccountManagerImpl below.
    val serviceManager = ServiceManagerImpl(configDir, SpaceAccountProviderImpl(osIntegrationManager))
    return ToolboxWindow(
        applicationManager = applicationManager,
        accountManager = AccountManagerImpl(
            JetBrainsAccountProviderImpl(settingsManager, osIntegrationManager, configDir),
            ToolboxEnterpriseAccountProviderImpl(osIntegrationManager, configDir),
            serviceManager.accounts,
        ),
        projectsManager = ProjectsManagerImpl(applicationManager, settingsManager, serviceManager),
        osIntegrationManager = osIntegrationManager,
        statisticsManager = statisticsManager,
        feedjetManager = FeedjetManagerImpl(applicationManager),
        serviceManager = serviceManager,
        endUserAgreementManager = endUserAgreementManager,
        onboardingManager = onboardingManager,
        themeManager = ThemeManagerImpl(settingsManager),
        settingsManager = settingsManager,
        snackbarManager = SnackbarManagerImpl(),
        updateManager = updateManager,
        storageManager = storageManager,
        diskUsage = ApplicationDiskUsageImpl(applicationManager),
        resourceLoader = ExternalResourceLoaderImpl(),
        enterpriseConfigManager = EnterpriseConfigManagerImpl(configDir),
        enterpriseInviteManager = EnterpriseInvitationManagerImpl(configDir),
        startScreen = when {
            // The agreement is checked first, so an unaccepted agreement is shown even when
            // onboarding is already finished.
            !endUserAgreementManager.isAccepted -> Screen.EndUserAgreement
            !onboardingManager.isFinished -> Screen.Onboarding
            else -> Screen.Main
        },
    )
}

/**
 * Composes the one program window together with its tray icon, global hotkey and focus handling.
 * Each remember below keeps its object for the whole run, so listeners and callbacks are not
 * rebuilt on recomposition.
 */
@Composable
fun ApplicationScope.ToolboxApplication(toolboxWindow: ToolboxWindow, windowMode: Boolean, updateInfo: StateFlow<UpdateInfo>) {
    // This single flag decides whether the Window below is shown.
    var visible by remember { mutableStateOf(true) }
    val appWindow = remember { toolboxWindow.ComposeApplicationWindow(null) }
    val windowState = remember { initialWindowState(windowMode) }
    // One shared lambda for every show path; it launches the list refresh with reason WINDOW_SHOWN
    // in the window's coroutine scope.
    val refreshOnShow = remember {
        { toolboxWindow.launch { toolboxWindow.applicationManager.scheduleApplicationsListRefresh(ModelUpdateReason.WINDOW_SHOWN) } }
    }
    // The listener is also stored on toolboxWindow. When the window is hidden, it sets visible to
    // false and launches gcAfterDelay.
    val focusListener = remember {
        ToolboxWindowFocusListener(
            windowMode,
            onWindowShown = { refreshOnShow() },
            onWindowHidden = {
                visible = false
                toolboxWindow.launch { gcAfterDelay() }
            },
        ).also { toolboxWindow.focusListener = it }
    }
    // the global hotkey of the settings shows the window
    val ui = toolboxWindow.settingsManager.settings.collectAsState().value.ui
    // Keyed on the hotkey and the enabled flag, so a change in the settings closes the old
    // registration and registers the new one.
    DisposableEffect(ui.hotkey, ui.enabled) {
        // The hotkey callback is moved onto the AWT event thread before it changes the Compose
        // state and refreshes.
        val hotkey = if (ui.enabled) GlobalHotkey.register(ui.hotkey) { EventQueue.invokeLater { visible = true; refreshOnShow() } } else null
        onDispose { hotkey?.close() }
    }
    // The tray icon exists only in tray mode. main chooses window mode whenever the tray is
    // unsupported, so the system tray is available here.
    if (!windowMode) {
        var trayIcon by remember { mutableStateOf<TrayIcon?>(null) }
        // Keyed on Unit, so the icon is added once and removed when this branch leaves the
        // composition. trayIcon stays null if adding it failed.
        DisposableEffect(Unit) {
            trayIcon = addTrayIcon {
                // A click toggles the window; the list is refreshed only when the click shows it.
                visible = !visible
                if (visible) refreshOnShow()
            }
            onDispose { trayIcon?.let { SystemTray.getSystemTray().remove(it) } }
        }
        // while the window is hidden, snackbars also show as notifications of the tray icon
        SideEffect {
            (toolboxWindow.snackbarManager as? SnackbarManagerImpl)?.systemNotification = trayIcon?.takeIf { !visible }
                ?.let { icon -> { title, text -> icon.displayMessage(title, text, TrayIcon.MessageType.NONE) } }
        }
    }
    // In tray mode, closing only hides the window and it stays on top of other windows. In window
    // mode, close runs the action built by ToolboxWindow.ApplicationShortcutsWindow.
    Window(
        onCloseRequest = {
            if (windowMode) ToolboxWindow.ApplicationShortcutsWindow(appWindow, toolboxWindow)() else visible = false
        },
        state = windowState,
        visible = visible,
        alwaysOnTop = !windowMode,
        onPreviewKeyEvent = PreviewKeyEventHandler(appWindow),
        onKeyEvent = KeyEventHandler(appWindow),
    ) {
        // Hands the current AWT window to appWindow on every composition of the content.
        appWindow.window = window
        // The focus listener is attached to this window and removed again if the window object
        // changes or leaves the composition.
        DisposableEffect(window) {
            window.addWindowFocusListener(focusListener)
            onDispose { window.removeWindowFocusListener(focusListener) }
        }
        // The State objects are passed on without being read here, so only the content that reads
        // them recomposes.
        val model = toolboxWindow.applicationManager.state.collectAsState()
        val settings = toolboxWindow.settingsManager.settings.collectAsState()
        val updates = updateInfo.collectAsState()
        // Saveable state inside the window is stored through toolboxWindow.registry.
        CompositionLocalProvider(LocalSaveableStateRegistry provides toolboxWindow.registry) {
            // The Material colours and the Jewel theme use the same dark flag, so the two themes
            // always match.
            val dark = toolboxWindow.themeManager.isDarkTheme
            MaterialTheme(colors = if (dark) darkColors() else lightColors()) {
                JewelTheme(dark) {
                    toolboxWindow.ToolboxWindowContent(appWindow, model, settings, updates)
                }
            }
        }
    }
}

// 440 x 700, at most 0.8 of the screen's height; in the tray's corner unless it is a normal window
private fun initialWindowState(windowMode: Boolean): WindowState {
    val environment = GraphicsEnvironment.getLocalGraphicsEnvironment()
    // Logs the bounds of each screen, formatted by BoundsFormatter.
    Logger.debug { environment.screenDevices.map { it.defaultConfiguration }.joinToString(transform = BoundsFormatter) }
    // These are the usable bounds of the main screen, with areas such as taskbars left out.
    val bounds = environment.maximumWindowBounds
    // Example: with a height limit of 700 and a ratio of 0.8, a usable area 800 pixels high gives
    // min(700, 640) = 640.
    val height = minOf(APP_WINDOW_HEIGHT, (bounds.height * APP_WINDOW_HEIGHT_SCREEN_RATIO).toInt())
    val position = if (windowMode) {
        WindowPosition(Alignment.Center)
    } else {
        // In tray mode, the window goes to the bottom-right corner of the usable area, inset by
        // the offset on both axes. The pixel bounds are used directly as dp.
        WindowPosition(
            (bounds.x + bounds.width - APP_WINDOW_WIDTH - APP_WINDOW_OFFSET).dp,
            (bounds.y + bounds.height - height - APP_WINDOW_OFFSET).dp,
        )
    }
    return WindowState(position = position, size = DpSize(APP_WINDOW_WIDTH.dp, height.dp))
}

// The program's placeholder icon in the system tray; a click shows or hides the window
private fun addTrayIcon(onClick: () -> Unit): TrayIcon? {
    val tray = SystemTray.getSystemTray()
    // The image is read from the program's own resources.
    val image = ImageIO.read(ToolboxWindow::class.java.getResource("/placeholder/app-icon.png"))
    val icon = TrayIcon(image).apply {
        // Scales the image to the size of the tray's icon slot.
        isImageAutoSize = true
        addMouseListener(object : java.awt.event.MouseAdapter() {
            override fun mouseClicked(e: java.awt.event.MouseEvent) {
                // Only left clicks toggle the window; other buttons are ignored.
                if (e.button == java.awt.event.MouseEvent.BUTTON1) onClick()
            }
        })
    }
    // If the tray rejects the icon, the exception is logged and null is returned, so the program
    // runs with no tray icon and no tray notifications.
    return try {
        tray.add(icon)
        icon
    } catch (e: Exception) {
        Logger.warn(e)
        null
    }
}
