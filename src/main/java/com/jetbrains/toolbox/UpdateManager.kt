package com.jetbrains.toolbox

import java.nio.file.Path
import kotlinx.coroutines.flow.Flow

/** Updates the program itself. */
interface UpdateManager {
    /**
     * With restartRequired the program starts again once the update is applied.
     */
    suspend fun update(restartRequired: Boolean)

    /** Starts the update the user asked for. */
    fun updateManually()

    fun startUpdate(path: Path?, restartRequired: Boolean)
    val status: Flow<Status?>

    /**
     * Holds no state; the implementation's status is always null.
     */
    class Status
}
