/*
 * Holds a release's what's-new text as HTML, with an optional link.
 */
package com.jetbrains.toolbox.datamodel

data class WhatsNew(val fullHtml: String? = null, val link: Link? = null) {
    data class Link(val text: String, val url: String? = null)
}
