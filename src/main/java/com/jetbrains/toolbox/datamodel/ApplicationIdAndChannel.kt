package com.jetbrains.toolbox.datamodel

/**
 * Names a tool and channel, for example a project's default opener.
 */
data class ApplicationIdAndChannel(val applicationId: String, val channelId: String) {
    companion object {
        // Serves callers that name the first argument toolId
        operator fun invoke(toolId: String, channelId: String) = ApplicationIdAndChannel(applicationId = toolId, channelId = channelId)
    }
}
