/*
 * Maps a leftover directory record to its directory's absolute path, for use when joining log
 * text.
 */
package compose.views

import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo

object LeftoverPathMapper : (LeftoverIDEDirectoryInfo) -> CharSequence {
    override fun invoke(info: LeftoverIDEDirectoryInfo): CharSequence {
        return info.directory.absolutePath
    }
}
