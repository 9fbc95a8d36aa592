package com.jetbrains.toolbox

import java.io.ByteArrayInputStream
import java.io.IOException
import java.net.URI
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jsoup.Jsoup
import org.tinylog.kotlin.Logger

/**
 * Images and link previews from outside. An address may be a data URL, or relative to [baseUrl] (the texts come from the
 * feed, so by default the feed's address). A link preview is read from the page's title and description, the
 * Open Graph ones (og:title, og:description, og:image) first.
 */
class ExternalResourceLoaderImpl(private val baseUrl: String = ApplicationManagerImpl.defaultFeedUrl()) : ExternalResourceLoader {
    private val http = SettingsProxy.httpClient()

    /**
     * A data URL is decoded in place with no request. Any other address is resolved against
     * baseUrl, and an absolute one stays as it is.
     */
    override suspend fun load(url: String): ByteArray? = DataUrl.fromString(url)?.rawData() ?: withContext(Dispatchers.IO) {
        try {
            get(URI(baseUrl).resolve(url), null)
        } catch (e: Exception) {
            Logger.warn { "$url: $e" }
            null
        }
    }

    override fun loadExternalLinkDescription(url: URI, accessToken: String?): ExternalResourceLoader.LinkDescription? = try {
        val document = Jsoup.parse(ByteArrayInputStream(get(url, accessToken)), null, url.toString())
        // Both property= and name= meta tags count; one with blank content is passed over for the
        // next name.
        fun meta(vararg names: String) = names.firstNotNullOfOrNull { name ->
            document.selectFirst("meta[property='$name'], meta[name='$name']")?.takeIf { it.attr("content").isNotBlank() }
        }
        ExternalResourceLoader.LinkDescription(
            title = meta("og:title")?.attr("content") ?: document.title().ifBlank { null },
            description = meta("og:description", "description")?.attr("content"),
            imageUrl = meta("og:image")?.absUrl("content")?.ifEmpty { null },
        )
    } catch (e: Exception) {
        Logger.warn { "$url: $e" }
        null
    }

    /** The body at [url]; [accessToken], when given, goes along as a bearer token. */
    private fun get(url: URI, accessToken: String?): ByteArray {
        val request = HttpRequest.newBuilder(url).timeout(Duration.ofSeconds(30))
            .apply { if (!accessToken.isNullOrEmpty()) header("Authorization", "Bearer $accessToken") }.build()
        val response = http.send(request, HttpResponse.BodyHandlers.ofByteArray())
        // Any status but 200 is a failure, other 2xx ones too.
        if (response.statusCode() != 200) throw IOException("${response.statusCode()} $url")
        return response.body()
    }
}
