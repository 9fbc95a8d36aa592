package com.jetbrains.toolbox.datamodel

// A version-control remote of a project; repoProvider names the hosting organisation when it is known
data class VcsInfo(val url: String, val repoProvider: RepoProvider? = null) {
    /**
     * A null domain means the hosting organisation is unknown.
     */
    data class RepoProvider(val domain: String?)

    fun getRemoteUrl(): String = url
}
