package com.jetbrains.toolbox.datamodel

import java.time.Instant

// Size and last change of one or more directories; lastModified is Instant.EPOCH when unknown
data class DirectoryInfo(val size: Long, val lastModified: Instant)
