package com.jetbrains.toolbox.datamodel

// The organisation URL to sign in to
data class SpaceServiceConfig(val url: String) : ServiceConfig
