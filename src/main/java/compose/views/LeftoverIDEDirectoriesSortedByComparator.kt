/*
 * Orders map entries by their DirectoryInfo lastModified, oldest first, ignoring keys;
 * compareValues puts null before any value.
 */
package compose.views

import com.jetbrains.toolbox.datamodel.DirectoryInfo

internal class LeftoverIDEDirectoriesSortedByComparator : Comparator<Map.Entry<*, DirectoryInfo>> {
    override fun compare(o1: Map.Entry<*, DirectoryInfo>, o2: Map.Entry<*, DirectoryInfo>) =
        compareValues(o1.value.lastModified, o2.value.lastModified)
}
