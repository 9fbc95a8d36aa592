package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.SelfSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/** Holds the program's own settings; every change of [settings] is kept. */
interface SettingsManager : CoroutineScope {
    val settings: MutableStateFlow<SelfSettings>

    /**
     * Renamed on the JVM, where it would clash with the getter of settings.
     */
    @Suppress("INAPPLICABLE_JVM_NAME") @JvmName("settingsFlow")
    fun getSettings(): MutableStateFlow<SelfSettings> = settings

    /**
     * transform may run more than once when updates race; side effects in it would repeat.
     */
    fun updateSettings(transform: (SelfSettings) -> SelfSettings) = settings.update(transform)

    val appLocale: Flow<String?>

    /** The proxy password is kept apart from the settings. */
    fun setProxyPassword(password: String)

    fun setAutomaticallyUpdateAllTools(enabled: Boolean)

    fun setChannelHistory(enabled: Boolean)

    fun setRestartDockWhenUpdated(enabled: Boolean)

    fun setShellScriptsEnabled(enabled: Boolean)

    /**
     * Another name for setShellScriptsEnabled.
     */
    fun enableShellScripts(enabled: Boolean) = setShellScriptsEnabled(enabled)

    fun setShellScriptsDirectory(directory: String)

    /** Fires with the action's name when a long blocking action (such as moving the tools) starts. */
    val onModalActionProgress: (suspend (String) -> Unit) -> Subscription<String>

    /** Fires when that action has finished. */
    val onModalActionFinished: (suspend (Unit) -> Unit) -> Subscription<Unit>

    /** Fires with the proxy's address when the proxy asks for credentials. */
    val onProxyCredentialsRequired: (suspend (String) -> Unit) -> Subscription<String>
}
