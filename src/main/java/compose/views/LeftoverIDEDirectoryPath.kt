/*
 * Maps a leftover directory entry to its directory's absolute path, for use as a plain transform
 * function.
 */
package compose.views

import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo

internal object LeftoverIDEDirectoryPath : (LeftoverIDEDirectoryInfo) -> CharSequence {
    override fun invoke(info: LeftoverIDEDirectoryInfo): CharSequence = info.directory.absolutePath
}
