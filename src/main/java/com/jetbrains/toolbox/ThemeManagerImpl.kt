package com.jetbrains.toolbox

import androidx.compose.runtime.mutableStateOf
import com.jetbrains.toolbox.datamodel.Theme
import com.jetbrains.toolbox.interop.ThemeCallback
import kotlinx.coroutines.launch
import org.tinylog.kotlin.Logger

class ThemeManagerImpl(private val settingsManager: SettingsManager) : ThemeManager {
    private val darkThemeState = mutableStateOf(false)
    override val isDarkTheme: Boolean
        get() = darkThemeState.value

    private var systemIsDark = gnomeColourScheme().contains("dark")

    private fun setDarkTheme(value: Boolean) {
        darkThemeState.value = value
    }

    init {
        evaluateTheme(settingsManager.settings.value.ui.theme)

        // Re-evaluate the theme whenever the user settings change
        settingsManager.launch {
            settingsManager.settings.collect { evaluateTheme(it.ui.theme) }
        }
    }

    // Invoked by native code when the system appearance switches between light and dark
    override val nativeThemeCallback = ThemeCallback { systemIsDark = it; evaluateTheme(settingsManager.settings.value.ui.theme) }

    private fun evaluateTheme(userSelectedTheme: Theme) {
        val darkTheme: Boolean = when (userSelectedTheme) {
            Theme.Dark -> true
            Theme.Light -> false
            Theme.System -> systemIsDark
        }
        setDarkTheme(darkTheme)
    }
}

/** The desktop's colour scheme for the system theme ("prefer-dark" is dark, anything else light):
 * `gsettings get org.gnome.desktop.interface color-scheme`, e.g. 'prefer-dark'; empty where it can't be read. */
private fun gnomeColourScheme(): String = try {
    val process = ProcessBuilder("gsettings", "get", "org.gnome.desktop.interface", "color-scheme").redirectErrorStream(true).start()
    process.inputStream.bufferedReader().readText().trim().takeIf { process.waitFor() == 0 }.orEmpty()
} catch (e: Exception) {
    Logger.debug { "colour scheme: $e" }
    ""
}
