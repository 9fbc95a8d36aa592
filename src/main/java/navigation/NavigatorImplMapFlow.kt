/*
 * Maps an upstream flow to Screen? values by wrapping each downstream collector in
 * NavigatorImplMapCollector. The flow is cold: the upstream is only collected when collect is
 * called.
 */
package navigation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NavigatorImplMapFlow(
    private val upstream: Flow<Any>,
) : Flow<Screen?> {

    override suspend fun collect(collector: FlowCollector<Screen?>) {
        upstream.collect(
            NavigatorImplMapCollector(
                collector,
            ),
        )
    }
}
