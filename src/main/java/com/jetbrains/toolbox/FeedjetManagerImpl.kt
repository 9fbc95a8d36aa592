package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.RemoteFeedItem
import java.io.IOException
import java.io.StringReader
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import java.util.Properties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.future.await
import kotlinx.coroutines.launch
import org.tinylog.kotlin.Logger

/**
 * The tools the feed proposes: a build whose feed keys hold `<type>/<build>/proposed=true` is proposed once a run, as
 * soon as the tools list shows it, somebody listens and the tool is not installed; [installFeedjet] installs it through
 * [applicationManager]. The feed's resources ([getResource]) are read relative to [feedUrl]; [click] opens a link.
 */
class FeedjetManagerImpl(
    private val applicationManager: ApplicationManager,
    private val osIntegrationManager: OSIntegrationManager? = null,
    private val feedUrl: String = ApplicationManagerImpl.defaultFeedUrl(),
) : FeedjetManager, CoroutineScope {
    override val coroutineContext = SupervisorJob() + Dispatchers.IO

    private val proposals = Signal<RemoteFeedItem>()
    private val listeners = MutableStateFlow(0)
    private val proposed = mutableSetOf<Pair<String, String>>()

    private val http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).followRedirects(HttpClient.Redirect.NORMAL)
        .proxy(SettingsProxy).authenticator(SettingsProxy.authenticator).build()

    init {
        launch {
            applicationManager.state.map { it.remote }.distinctUntilChanged().combine(listeners) { remote, count -> remote.takeIf { count > 0 } }
                .filterNotNull().filter { it.isNotEmpty() }
                .collect { remote ->
                    val marked = proposedBuilds()
                    val model = applicationManager.state.value
                    val installed = (model.local + model.auto + model.manual).map { it.feedItem.applicationType }.toSet()
                    remote.filter { it.feedItem.applicationType !in installed }.flatMap { it.versions }
                        .filter { (it.applicationType to it.build) in marked && proposed.add(it.applicationType to it.build) }
                        .forEach { proposals.fire(it) }
                }
        }
    }

    override fun proposeInstallItem(listener: suspend (RemoteFeedItem) -> Unit): Subscription<RemoteFeedItem> {
        val subscription = proposals(listener)
        listeners.update { it + 1 }
        return Subscription {
            subscription.dispose()
            listeners.update { it - 1 }
        }
    }

    override suspend fun installFeedjet(item: RemoteFeedItem) = applicationManager.installApplication(item.applicationType, item.build)

    /** The bytes of a data URL, or of a resource the feed server holds (relative to the feed's address); empty when they can't be had. */
    override fun getResource(resourceUri: String): ByteArray = DataUrl.fromString(resourceUri)?.rawData() ?: try {
        val response = http.send(HttpRequest.newBuilder(URI(feedUrl).resolve(resourceUri)).build(), HttpResponse.BodyHandlers.ofByteArray())
        if (response.statusCode() == 200) response.body() else ByteArray(0).also { Logger.warn { "$resourceUri: ${response.statusCode()}" } }
    } catch (e: Exception) {
        Logger.warn { "$resourceUri: $e" }
        ByteArray(0)
    }

    override fun click(resourceUri: URI) {
        osIntegrationManager?.openUrl(URI(feedUrl).resolve(resourceUri).toString())
    }

    override fun buttonClicked(id: String) {
        Logger.info { "feed button $id" }
    }

    /** The (type, build) pairs the feed marks as proposed; none when the feed can't be read. */
    private suspend fun proposedBuilds(): Set<Pair<String, String>> = try {
        val response = http.sendAsync(HttpRequest.newBuilder(URI(feedUrl)).build(), HttpResponse.BodyHandlers.ofString()).await()
        if (response.statusCode() != 200) throw IOException("${response.statusCode()} $feedUrl")
        val feed = Properties().apply { load(StringReader(response.body())) }
        feed.stringPropertyNames().map { it.split('/') }
            .filter { it.size == 3 && it[2] == "proposed" && feed.getProperty(it.joinToString("/")).toBoolean() }
            .map { it[0] to it[1] }.toSet()
    } catch (e: Exception) {
        Logger.warn { "feed $feedUrl: $e" }
        emptySet()
    }
}
