package com.jetbrains.toolbox

// Whether the tools list is being refreshed, and why
data class CheckingForUpdatesStatus(val running: Boolean = false, val reason: ModelUpdateReason? = null)
