package com.jetbrains.toolbox

// Why the tools list is being refreshed
enum class ModelUpdateReason { USER_REQUEST, WINDOW_SHOWN, CONFIG_CHANGED }
