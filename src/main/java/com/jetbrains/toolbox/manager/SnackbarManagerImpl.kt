package com.jetbrains.toolbox.manager

import androidx.compose.material.SnackbarDuration
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.SnackbarResult
import com.jetbrains.toolbox.SnackbarInfo
import com.jetbrains.toolbox.i18n.i18n
import com.jetbrains.toolbox.i18n.tra
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Shows the snackbars one after another through the window's [hostState]. The text is the title and the message on
 * two lines, the action label the primary and the secondary action on two lines, as DismissableSnackbar splits them.
 */
class SnackbarManagerImpl(private val timeoutMillis: Long = 10_000) : SnackbarManager {
    val hostState = SnackbarHostState()
    private val queue = Mutex()

    /** Posts a title and a message as a system notification; the window sets it while it is hidden. */
    @Volatile
    var systemNotification: ((String, String) -> Unit)? = null

    /**
     * The mutex makes callers wait their turn, so only one snackbar shows at a time. A waiting
     * caller's timeout starts only once it holds the lock.
     */
    override suspend fun showSnackbar(info: SnackbarInfo): Boolean? = queue.withLock {
        val args = info.args.toTypedArray<Pair<String, Any?>>()
        val title = i18n.tr(info.message + ".title")
        val text = i18n.tra(info.message, *args)
        // Whenever the window has set the callback, the system notification is posted before the
        // snackbar and whatever the snackbar's outcome.
        systemNotification?.invoke(title, text)
        // This is null when neither action is set, so the snackbar gets no action button. With
        // only a secondary action, the first line is empty.
        val actions = listOfNotNull(info.primaryAction, info.secondaryAction).takeIf { it.isNotEmpty() }
            ?.let { (info.primaryAction?.let(i18n::tr) ?: "") + "\n" + (info.secondaryAction?.let(i18n::tr) ?: "") }
        // When the time runs out the snackbar is cancelled and the answer is null. Performing its
        // action answers true and dismissing it answers false.
        withTimeoutOrNull(timeoutMillis) {
            hostState.showSnackbar(title + "\n" + text, actions, SnackbarDuration.Indefinite) == SnackbarResult.ActionPerformed
        }
    }

    override fun dismissSystemNotification(id: String?) {}

    override val messagesFlow: Flow<Collection<SnackbarManager.Snack>> = flowOf(emptyList())

    /**
     * Acts on whichever snackbar is showing; the id is not used.
     */
    override fun discardSnack(id: Long?) {
        hostState.currentSnackbarData?.dismiss()
    }

    override fun callAction(id: Long?, action: String?) {
        hostState.currentSnackbarData?.performAction()
    }

    companion object {
        // Key strings of the exit path: none are kept
        fun loadKeyStrings(): Array<String?>? = null

        fun storeKeyStrings(strings: Array<String?>) {}
    }
}
