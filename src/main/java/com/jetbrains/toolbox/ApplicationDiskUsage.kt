package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.DiskUsage
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow

/** Measures the disk space the tools, their old versions and the download cache take, and frees it. */
interface ApplicationDiskUsage : CoroutineScope {
    /**
     * The flow gives the last measurement; it is measured again in the background and each result
     * replaces the previous one.
     */
    fun getDiskUsage(): StateFlow<DiskUsage>

    suspend fun clearDownloadCache()

    suspend fun removeLeftoverIDEDirs(infos: List<LeftoverIDEDirectoryInfo>)
}
