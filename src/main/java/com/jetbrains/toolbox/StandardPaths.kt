package com.jetbrains.toolbox

import java.nio.file.Path
import java.nio.file.Paths

// Where the program keeps its files: the XDG base folders on Linux, the usual places elsewhere
object StandardPaths {
    private const val APP_FOLDER = "toolbox-desktop"

    /**
     * Read once, when the object is first used.
     */
    private val home: String = System.getProperty("user.home")

    /** The XDG base folder $[variable] when it is set to an absolute path, else [default] under the home folder. */
    fun xdg(variable: String, default: String): Path =
        System.getenv(variable)?.takeIf { it.isNotEmpty() && Paths.get(it).isAbsolute }?.let { Paths.get(it) }
            ?: Paths.get(home, default)

    /** The folder for the program's local data (tools, scripts, logs). */
    fun getAppLocalDataLocation(): String = when {
        // If LOCALAPPDATA is unset, the folder is under <home>\AppData\Local, e.g.
        // <home>\AppData\Local\toolbox-desktop.
        OS.isWindows() -> Paths.get(System.getenv("LOCALAPPDATA") ?: Paths.get(home, "AppData", "Local").toString(), APP_FOLDER)
        // On Linux, a relative XDG_DATA_HOME is ignored in favour of
        // <home>/.local/share/toolbox-desktop.
        OS.isMac() -> Paths.get(home, "Library", "Application Support", APP_FOLDER)
        else -> xdg("XDG_DATA_HOME", ".local/share").resolve(APP_FOLDER)
    }.toString()
}
