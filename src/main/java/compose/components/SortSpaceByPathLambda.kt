package compose.components

import com.jetbrains.toolbox.datamodel.ApplicationManagerModelProjectEntry

/**
 * Sort key for space projects: the project's display path.
 */
object SortSpaceByPathLambda : (ApplicationManagerModelProjectEntry) -> Comparable<*>? {
    override fun invoke(list_entry: ApplicationManagerModelProjectEntry) = list_entry.project.displayPath
}
