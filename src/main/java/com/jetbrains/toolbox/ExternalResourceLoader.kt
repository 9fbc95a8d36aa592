package com.jetbrains.toolbox

import java.net.URI

/** Loads what a text shows from outside: images and link previews. */
interface ExternalResourceLoader {
    /** The bytes at [url], or null when they can't be had. */
    suspend fun load(url: String): ByteArray?

    fun loadExternalLinkDescription(url: URI, accessToken: String?): LinkDescription?

    /** What a page says of itself: its title, description and the address of its image. */
    data class LinkDescription(val title: String?, val description: String?, val imageUrl: String?)
}
