package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import java.nio.file.Path
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flowOf

/** The recent projects: none for now; reading them from the tools comes with the projects backend. */
class ProjectsManagerImpl : ProjectsManager {
    override val state = MutableStateFlow<List<ApplicationManagerModelProjectEntry>>(emptyList())

    override suspend fun refresh() {}

    override val canAddManually: Flow<Boolean> = flowOf(false)
    override val namer = object : ProjectsManager.ProjectNamer {
        override fun getId(path: Path): String = path.toString()
        override fun getName(path: Path): String = path.fileName?.toString() ?: path.toString()
    }
    override val namedPathFlow: Flow<List<Map.Entry<String, Path>>> = flowOf(emptyList())
    override val projectSelectionFormTransitionsFlow: Flow<ProjectsManager.DialogData?> = flowOf(null)
    override val isProjectListEmpty: Flow<Boolean> = flowOf(true)
    override fun projectClicked(projectId: String) {}
    override fun projectClicked(projectId: String, context: ProjectsManager.ClickContext?) {}
    override fun removeProject(projectId: String) {}
    override fun selectExistingProject() {}
    override val filteredProjects: Flow<List<Map.Entry<String, Path>>> = flowOf(emptyList())
    override fun reorder(indices: IntArray) {}
    override val favoriteProjects: StateFlow<Set<String>> = MutableStateFlow(emptySet())
    override fun isFavorite(projectId: String): Boolean = false
    override fun toggleFavorite(projectId: String) {}
}
