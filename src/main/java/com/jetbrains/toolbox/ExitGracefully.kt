@file:JvmName("ExitGracefullyKt")

package com.jetbrains.toolbox

import com.jetbrains.toolbox.manager.StatisticsManager
import kotlin.system.exitProcess
import kotlinx.coroutines.delay
import org.tinylog.kotlin.Logger

/** Writes out the statistics, gives them a second to get out, and ends the program. */
suspend fun exitGracefully(statisticsManager: StatisticsManager, reason: String): Nothing {
    Logger.info(reason)
    statisticsManager.forcedDumpJBAnalytics()
    // The pause lets the dumped statistics go out before exitProcess ends the JVM.
    delay(1000)
    exitProcess(0)
}
