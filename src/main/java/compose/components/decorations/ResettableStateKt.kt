/*
 * Composable helpers that create a ResettableState from an initial value, a coroutine scope, a
 * timeout and an optional tooltip action, and keep it across recompositions. One overload keeps a
 * single instance for the composable's lifetime. The keyed overload replaces it whenever the key
 * changes.
 */
package compose.components.decorations

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.CoroutineScope

@Composable
fun <T> rememberResettableState(
    value: T,
    timeout: Long = RESETTABLE_STATE_TIMEOUT,
    tooltipAction: (() -> Unit)? = null,
): MutableState<T> {
    val scope = rememberCoroutineScope()
    // With no keys, later changes to value, timeout or tooltipAction are ignored once the state
    // exists.
    return remember {
        ResettableState(value, scope, timeout, tooltipAction)
    }
}

@Composable
fun <T> rememberResettableState(
    key: Any?,
    value: T,
    timeout: Long = RESETTABLE_STATE_TIMEOUT,
    scope: CoroutineScope = rememberCoroutineScope(),
    tooltipAction: (() -> Unit)? = null,
): MutableState<T> {
    // A new key drops the old state and builds a fresh one from the current arguments.
    return remember(key) {
        ResettableState(value, scope, timeout, tooltipAction)
    }
}

/**
 * Default timeout shared by both overloads.
 */
const val RESETTABLE_STATE_TIMEOUT = 3_000L
