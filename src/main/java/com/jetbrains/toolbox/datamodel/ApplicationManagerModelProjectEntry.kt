package com.jetbrains.toolbox.datamodel

// A project with the tools that can open it; defaultOpenItemKey is the key of the OpenItem used by default
data class ApplicationManagerModelProjectEntry(
    val project: ProjectJson,
    val openItems: List<OpenItem> = emptyList(),
    val defaultOpenItemKey: String? = null,
) {
    // fullPath keys the project's flags in SelfSettings.projects
    data class ProjectJson(
        val name: String,
        val fullPath: String,
        val displayPath: String,
        val type: ProjectType = ProjectType.Local,
        val vcsInfo: List<VcsInfo> = emptyList(),
        val favorite: Boolean = false,
    )
}
