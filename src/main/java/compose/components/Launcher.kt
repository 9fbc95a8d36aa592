package compose.components

/** Where a connected service opens: in the browser or in its desktop app. */
enum class Launcher {
    /**
     * Recorded as the launcher field of ui.serviceLaunched.
     */
    Browser,
    App,
}
