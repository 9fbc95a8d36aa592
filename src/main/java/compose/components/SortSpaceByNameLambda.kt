package compose.components

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry

/**
 * Sort key for space projects: the project's name.
 */
object SortSpaceByNameLambda : (ApplicationManagerModelProjectEntry) -> Comparable<*>? {
    override fun invoke(list_entry: ApplicationManagerModelProjectEntry) = list_entry.project.name
}
