package com.jetbrains.toolbox.datamodel

import com.jetbrains.toolbox.OSShellLaunchersPathResolver

// The program's own settings; every part has a default so that a settings file may leave out any of them
data class SelfSettings(
    val ui: UI = UI(),
    val autostart: Boolean = false,
    val update: Update = Update(),
    val statistics: Statistics = Statistics(),
    val internal: Internal = Internal(),
    val proxy: Proxy = Proxy(),
    val tools: Tools = Tools(),
    val shellScripts: ShellScripts = ShellScripts(),
    val install_location: String? = null,
    val channelHistory: Int = 2,
    val appSettingsType: Int = 1,
    val jba: Jba = Jba(),
    // per project path: favorite, hidden, default opener
    val projects: Map<String, ProjectSettings> = emptyMap(),
) {
    // hotkey shows the window; enabled switches the hotkey on
    data class UI(
        val hotkey: String = "",
        val enabled: Boolean = false,
        val theme: Theme = Theme.System,
        val language: UILanguage = UILanguage.EN,
        val windowMode: Boolean = false,
    )

    /**
     * installAutomatically defaults to true, unlike most other switches here.
     */
    data class Update(val filter: Filter = Filter(), val installAutomatically: Boolean = true) {
        data class Filter(val quality: ApplicationQuality = ApplicationQuality())
    }

    data class Statistics(val enabled: Boolean = false)

    data class Internal(
        val enabled: Boolean = false,
        val debug: Boolean = false,
        val verbose: Boolean = false,
        val logTraffic: Boolean = false,
        val graphicsApi: GraphicsApi = GraphicsApi.DEFAULT,
        val useStaging: Boolean = false,
        val showInstalledBuild: Boolean = false,
        val showManuallyInstalledBuild: Boolean = false,
    )

    // port 0 means none; the password is kept outside the settings
    data class Proxy(
        val type: ProxyType = ProxyType.DISABLED,
        val enabled: Boolean = false,
        val host: String = "",
        val port: Int = 0,
        val configurationUrl: String = "",
        val auth: Auth = Auth(),
    ) {
        data class Auth(val username: String = "")
    }

    /**
     * isDetectToolsEnabled is on by default; the other tool switches start off.
     */
    data class Tools(
        val updateAllAutomatically: Boolean = false,
        val restartDockWhenUpdated: Boolean = false,
        val showScriptShortcutOnDesktop: Boolean = false,
        val isDetectToolsEnabled: Boolean = true,
    )

    // location null or empty: the system's default folder for launcher scripts
    data class ShellScripts(val enabled: Boolean = false, val location: String? = null) {
        /** The folder the scripts are written to. */
        val directory: String get() = location?.ifEmpty { null } ?: OSShellLaunchersPathResolver().resolveShellLinksTargetFolder().orEmpty()

        /**
         * Overloads copy by parameter name: copy(enable = true) calls this one, and copy(enabled =
         * true) calls the generated one.
         */
        fun copy(enable: Boolean) = copy(enabled = enable)
    }

    // id of the active account
    data class Jba(val active: String? = null)

    /**
     * Keyed by the project's full path in projects; an unlisted path behaves as these defaults.
     */
    data class ProjectSettings(
        val favorite: Boolean = false,
        val hidden: Boolean = false,
        val defaultOpenItem: ApplicationIdAndChannel? = null,
    )

    /**
     * Copies the settings with one project's entry replaced; a path without an entry starts from
     * ProjectSettings(), so every flag starts false.
     */
    private fun updateProject(path: String, change: (ProjectSettings) -> ProjectSettings) =
        copy(projects = projects + (path to change(projects[path] ?: ProjectSettings())))

    /**
     * Each marker returns new settings and leaves the receiver unchanged, so callers must keep the
     * result.
     */
    fun markProjectFavorite(path: String, favorite: Boolean) = updateProject(path) { it.copy(favorite = favorite) }
    fun markProjectHidden(path: String, hidden: Boolean) = updateProject(path) { it.copy(hidden = hidden) }
    fun setProjectDefaultOpenItem(path: String, item: ApplicationIdAndChannel) = updateProject(path) { it.copy(defaultOpenItem = item) }
}
