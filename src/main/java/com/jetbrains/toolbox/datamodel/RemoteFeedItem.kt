package com.jetbrains.toolbox.datamodel

// One build of a tool as the feed describes it; iconUrl is a data URL, released a date; proposed: offered for installing (FeedjetManager)
data class RemoteFeedItem(
    val applicationType: String,
    val build: String,
    val version: String,
    val name: String,
    val released: String = "",
    val description: String = "",
    val homeUrl: String = "",
    val iconUrl: String? = null,
    val whatsNew: WhatsNew? = null,
    val productOverview: ProductOverview? = null,
    val licenseAgreement: LicenseAgreement? = null,
    val downloadUrl: String = "",
    val downloadSize: Long = 0,
    val proposed: Boolean = false,
)
