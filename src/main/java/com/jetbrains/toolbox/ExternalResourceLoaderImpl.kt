package com.jetbrains.toolbox

import java.net.URI

/** Images and link previews from outside: none are loaded for now; they come with the link-preview stand-in. */
class ExternalResourceLoaderImpl : ExternalResourceLoader {
    override suspend fun load(url: String): ByteArray? = null
    override fun loadExternalLinkDescription(url: URI, accessToken: String?): ExternalResourceLoader.LinkDescription? = null
}
