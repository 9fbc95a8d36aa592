package com.jetbrains.toolbox

import java.nio.file.Path
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flowOf

/** The program's own update: no update is known for now; checking and installing come with the update backend. */
class UpdateManagerImpl : UpdateManager {
    private val info = MutableStateFlow(UpdateInfo())

    /** What the window shows about the program's own update. */
    val updateInfo: StateFlow<UpdateInfo> = info

    override suspend fun update(restartRequired: Boolean) {}
    override fun updateManually() {}
    override fun startUpdate(path: Path?, restartRequired: Boolean) {}
    override val status: Flow<UpdateManager.Status?> = flowOf(null)
}
