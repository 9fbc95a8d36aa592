package com.jetbrains.toolbox

// A snackbar to show: i18n keys of its text and of its primary / secondary action (null when it has none),
// and the named arguments its text takes
data class SnackbarInfo(
    val message: String,
    val primaryAction: String? = null,
    val secondaryAction: String? = null,
    val args: List<Pair<String, String>> = emptyList(),
) {
    /**
     * One factory for each snackbar; editProxySettings passes an empty url argument when the
     * address is unknown.
     */
    companion object {
        /**
         * The tool's name fills the text's "name" argument.
         */
        fun toolLogsNotFound(name: String) = SnackbarInfo("/ui/snackbar/tool_logs_not_found", args = listOf("name" to name))
        fun statisticsWasSent() = SnackbarInfo("/ui/snackbar/statistics_sent")
        fun test() = SnackbarInfo("/ui/snackbar/test", "/ui/snackbar/test.primary", "/ui/snackbar/test.secondary")
        // primary: turn the proxy off; secondary: open the proxy settings
        fun editProxySettings(url: String?) = SnackbarInfo(
            "/ui/snackbar/proxy_credentials", "/ui/snackbar/proxy.disable", "/ui/snackbar/proxy.edit", listOf("url" to (url ?: ""))
        )
    }
}
