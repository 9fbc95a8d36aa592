package com.jetbrains.toolbox.datamodel

// What the user set for one installed tool channel
data class ChannelSettings(
    val autoUpdate: Boolean = false,
    val customName: String? = null,
    val shellScriptName: String? = null,
    val runAsAdmin: Boolean = false,
    val installedViaLink: Boolean = false,
) {
    /**
     * Another name for shellScriptName; no separate value is stored.
     */
    val shellScript: String? get() = shellScriptName
}
