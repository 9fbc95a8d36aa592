package com.jetbrains.toolbox

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

// Progress of a running operation (install, update ...); it can be cancelled when it was given the job doing the work
class ActionProgress(title: String, val job: Job? = null) {
    data class State(val title: String, val isCancelable: Boolean, val isCanceled: Boolean = false)

    /**
     * The progress is cancelable only when there is a job to cancel.
     */
    val state = MutableStateFlow(State(title, job != null))

    fun cancel() {
        job?.cancel()
        /**
         * The flag is set even without a job: it records that cancel was asked for, not that the
         * work has stopped.
         */
        state.update { it.copy(isCanceled = true) }
    }
}
