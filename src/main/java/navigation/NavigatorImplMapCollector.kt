/*
 * Treats each upstream value as a list of screens and forwards its second element. [A, B, C] emits
 * B, and [A] emits null.
 */
package navigation

import kotlinx.coroutines.flow.FlowCollector

class NavigatorImplMapCollector<T>(
    private val downstream: FlowCollector<Screen?>,
) : FlowCollector<T> {

    override suspend fun emit(value: T) {
        val screens = value as List<Screen>
        downstream.emit(screens.drop(1).firstOrNull())
    }
}
