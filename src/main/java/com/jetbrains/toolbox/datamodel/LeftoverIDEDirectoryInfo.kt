package com.jetbrains.toolbox.datamodel

import java.io.File

// A config, cache, data or log directory left behind by a tool version that is no longer installed
data class LeftoverIDEDirectoryInfo(val application: Application, val directory: File) {
    /**
     * The tool is recorded by its own names because no installed entry is left to refer to.
     */
    companion object {
        // The tool version the directory belonged to
        data class Application(
            val applicationType: String,
            val version: String,
            val displayName: String,
            val fullName: String,
        )
    }
}
