/*
 * fromFeedItem copies the display fields of a RemoteFeedItem and drops its licence, download and
 * proposed data.
 */
package com.jetbrains.toolbox.datamodel

// A feed item as the screens show it
data class ApplicationManagerModelRemoteFeedItem(
    val applicationType: String,
    val build: String,
    val name: String,
    val version: String,
    val iconUrl: String? = null,
    val description: String = "",
    val homeUrl: String = "",
    val whatsNew: WhatsNew? = null,
    val productOverview: ProductOverview? = null,
) {
    /**
     * For example, name "Tool" and version "1.2" give "Tool 1.2".
     */
    val nameAndVersion: String get() = "$name $version"

    companion object {
        fun fromFeedItem(item: RemoteFeedItem) = ApplicationManagerModelRemoteFeedItem(
            item.applicationType, item.build, item.name, item.version, item.iconUrl,
            item.description, item.homeUrl, item.whatsNew, item.productOverview,
        )
    }
}
