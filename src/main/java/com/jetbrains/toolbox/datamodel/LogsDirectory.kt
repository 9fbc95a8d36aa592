package com.jetbrains.toolbox.datamodel

import java.io.File

// Where an IDE-platform tool writes its logs: the log folder of its data location
val ApplicationManagerModelLocalEntryModel.logsDirectory: String?
    get() = settingsModel.intellij?.dataLocation?.takeIf { it.isNotEmpty() }?.let { File(it, "log").path }
