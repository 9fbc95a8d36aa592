/*
 * Declares the projects list: state holds the current entries and refresh reads them again. The
 * other members address projects by id strings and paths. ProjectNamer turns a path into an id and
 * a display name, and DialogData and ClickContext are holder types with no members.
 */
package com.jetbrains.toolbox.manager

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry
import java.nio.file.Path
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/** Collects the projects the tools opened lately, marked with the favourite, hidden and opener flags of the settings. */
interface ProjectsManager {
    val state: StateFlow<List<ApplicationManagerModelProjectEntry>>

    /** Reads the projects again. */
    suspend fun refresh()

    val canAddManually: Flow<Boolean>
    val namer: ProjectNamer
    val namedPathFlow: Flow<List<Map.Entry<String, Path>>>
    val projectSelectionFormTransitionsFlow: Flow<DialogData?>
    val isProjectListEmpty: Flow<Boolean>
    /**
     * There are two overloads, with and without a click context, and that context may be null.
     */
    fun projectClicked(projectId: String)
    fun projectClicked(projectId: String, context: ClickContext?)
    fun removeProject(projectId: String)
    fun selectExistingProject()
    val filteredProjects: Flow<List<Map.Entry<String, Path>>>
    fun reorder(indices: IntArray)
    val favoriteProjects: StateFlow<Set<String>>
    fun isFavorite(projectId: String): Boolean
    fun toggleFavorite(projectId: String)

    interface ProjectNamer {
        fun getId(path: Path): String
        fun getName(path: Path): String
    }

    class DialogData

    class ClickContext
}
