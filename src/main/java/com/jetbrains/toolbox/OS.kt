package com.jetbrains.toolbox

// The operating system the program runs on
object OS {
    private val name: String = System.getProperty("os.name").orEmpty()

    /**
     * Renamed on the JVM, where the getter would clash with isLinux().
     */
    @get:JvmName("isLinuxOs")
    val isLinux: Boolean = name.startsWith("Linux")

    /**
     * A system not named here keeps its os.name as the kernel name.
     */
    val kernelName: String = when {
        isLinux -> "Linux"
        name.startsWith("Mac") -> "Darwin"
        name.startsWith("Windows") -> "Windows_NT"
        else -> name
    }

    val nameAndVersion: String = "$name ${System.getProperty("os.version").orEmpty()}"

    fun isMac(): Boolean = name.startsWith("Mac")
    fun isWindows(): Boolean = name.startsWith("Windows")
    fun isLinux(): Boolean = isLinux

    // a Wayland session announces its display; under X11 only DISPLAY is set
    fun isLinuxWayland(): Boolean =
        isLinux && (System.getenv("WAYLAND_DISPLAY") != null || System.getenv("XDG_SESSION_TYPE") == "wayland")
}
