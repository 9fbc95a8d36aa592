package com.jetbrains.toolbox.datamodel

// Disk space the program accounts for; each leftover directory comes with its size in bytes
data class DiskUsage(
    val downloadCacheBytes: Long = 0,
    val oldBuildsBytes: Long = 0,
    val appDirectoriesDiskUsageBytes: Long = 0,
    val leftoverIDEDirectoryInfo: List<Pair<LeftoverIDEDirectoryInfo, Long>> = emptyList(),
)
