package com.jetbrains.toolbox.datamodel

// Settings read from a tool's own files; intellij is there for IDE-platform tools only
data class ToolSettingsModel(
    val intellij: IntelliJModel? = null,
    val shellScripts: ShellScripts? = null,
) {
    /**
     * The default launcher script name from the tool's files; null when none is given.
     */
    data class ShellScripts(val shellScriptDefaultName: String? = null)

    // Serves callers that name intellij intellijModel or intelliJSettings
    fun copy(intellijModel: IntelliJModel? = intellij, intelliJSettings: IntelliJModel? = intellijModel) = copy(intellij = intelliJSettings)
}
