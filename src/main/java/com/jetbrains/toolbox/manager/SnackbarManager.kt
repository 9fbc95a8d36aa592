package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.SnackbarInfo
import kotlinx.coroutines.flow.Flow

/** Shows short messages at the bottom of the window, or as a system notification while the window is hidden. */
interface SnackbarManager {
    /** Shows [info] and answers true for its primary action, false for its secondary one, null when it timed out. */
    suspend fun showSnackbar(info: SnackbarInfo): Boolean?

    fun dismissSystemNotification(id: String?)
    /**
     * Emits the snacks currently kept; SnackbarManagerImpl always emits a single empty list.
     */
    val messagesFlow: Flow<Collection<Snack>>
    fun discardSnack(id: Long?)
    fun callAction(id: Long?, action: String?)

    class Snack
}
