package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.ServiceInstance
import compose.components.Launcher
import java.nio.file.Path

/** Hands work to the operating system: the browser, the file manager, the clipboard, the terminal. */
interface OSIntegrationManager {
    fun openUrl(url: String)

    /** Opens a connected service in the browser or in its desktop app. */
    fun openService(instance: ServiceInstance, launcher: Launcher)

    /** Opens the download page of the team-collaboration service's desktop app. */
    fun installSpaceApp()

    fun openSignUpPage()

    fun openPath(path: String)

    fun openFolder(path: String)

    /**
     * Opens the program's own log, not a tool's.
     */
    fun openLogFile()

    /** Shows the tool's log file in the file manager; false when there is none. */
    fun locateToolLogFile(logsDirectory: String): Boolean

    fun openSystemProxySettings()

    fun setToClipboard(text: String)

    /** The name the OS gives its program launcher. */
    fun getName(): String

    fun getFileManagerName(): String

    fun quit()

    fun showInFileManager(path: Path?)

    // Overridden by the fallback in demo/CompositionLocals.kt only; nothing calls them
    fun openInTerminal(path: Path?) {}

    /**
     * A null text puts an empty string on the clipboard.
     */
    fun copyToClipboard(text: String?) = setToClipboard(text.orEmpty())
}
