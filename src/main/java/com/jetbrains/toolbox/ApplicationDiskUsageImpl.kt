package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.DiskUsage
import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Disk usage: nothing is measured for now; measuring and freeing come with the tools backend. */
class ApplicationDiskUsageImpl : ApplicationDiskUsage {
    override val coroutineContext = SupervisorJob() + Dispatchers.IO

    private val diskUsage = MutableStateFlow(DiskUsage())

    override fun getDiskUsage(): StateFlow<DiskUsage> = diskUsage
    override suspend fun clearDownloadCache() {}
    override suspend fun removeLeftoverIDEDirs(infos: List<LeftoverIDEDirectoryInfo>) {}
}
