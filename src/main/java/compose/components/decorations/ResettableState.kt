/*
 * Holds a value that springs back to its initial value after a timeout: each write launches a
 * coroutine that sets the value, waits, restores the initial value, then calls the optional reset
 * hook.
 */
package compose.components.decorations

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ResettableState<T>(
    private val initialValue: T,
    private val scope: CoroutineScope,
    private val timeout: Long,
    private val onReset: (() -> Unit)? = null
) : MutableState<T> {
    private val _state = mutableStateOf(initialValue)
    private var _job: Job? = null

    override var value: T
        get() = _state.value
        set(tempValue) {
            // Cancelling the previous job restarts the countdown, so an older timer cannot restore
            // the initial value over a newer write.
            _job?.cancel()
            _job = scope.launch {
                _state.value = tempValue
                delay(timeout)
                _state.value = initialValue
                onReset?.invoke()
            }
        }

    override operator fun component1(): T {
        return value
    }

    override operator fun component2(): (T) -> Unit {
        // Destructured setters also go through the timed path.
        return { value = it }
    }
}
