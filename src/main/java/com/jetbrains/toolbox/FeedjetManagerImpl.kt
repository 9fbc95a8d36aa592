/*
 * Watches the tools model and fires each proposed, not yet installed feed build to the listeners
 * added through proposeInstallItem; installFeedjet installs a chosen build through the application
 * manager. Proposals wait until at least one listener exists, because the listener count feeds the
 * watching flow. The proposed set keeps each type and build pair from being offered twice in a
 * run.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The tools the feed proposes: a build whose feed keys hold `<type>/<build>/proposed=true` is proposed once a run, as
 * soon as the tools list shows it, somebody listens and the tool is not installed; [installFeedjet] installs it through
 * [applicationManager].
 */
class FeedjetManagerImpl(private val applicationManager: ApplicationManager) : FeedjetManager, CoroutineScope {
    override val coroutineContext = SupervisorJob() + Dispatchers.IO

    private val proposals = Signal<RemoteFeedItem>()
    private val listeners = MutableStateFlow(0)
    /**
     * Type and build pairs already fired. add returns false for a repeat, which filters the repeat
     * out.
     */
    private val proposed = mutableSetOf<Pair<String, String>>()

    init {
        launch {
            // Yields null while nobody listens, so a remote list that arrives then is handled once
            // the count rises above zero. A later rise in the count re-runs the check, but the
            // proposed set stops repeats.
            applicationManager.state.map { it.remote }.distinctUntilChanged().combine(listeners) { remote, count -> remote.takeIf { count > 0 } }
                .filterNotNull()
                .collect { remote ->
                    val model = applicationManager.state.value
                    // A type counts as installed if it appears in any of the local, auto or manual
                    // lists.
                    val installed = (model.local + model.auto + model.manual).map { it.feedItem.applicationType }.toSet()
                    remote.filter { it.feedItem.applicationType !in installed }.flatMap { it.versions }
                        .filter { it.proposed && proposed.add(it.applicationType to it.build) }
                        .forEach { proposals.fire(it) }
                }
        }
    }

    override fun proposeInstallItem(listener: suspend (RemoteFeedItem) -> Unit): Subscription<RemoteFeedItem> {
        val subscription = proposals(listener)
        // The listener is counted only after it has subscribed, so a proposal triggered by the new
        // count already reaches it.
        listeners.update { it + 1 }
        return Subscription {
            subscription.dispose()
            listeners.update { it - 1 }
        }
    }

    override suspend fun installFeedjet(item: RemoteFeedItem) = applicationManager.installApplication(item.applicationType, item.build)
}
