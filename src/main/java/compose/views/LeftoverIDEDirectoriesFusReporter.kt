/*
 * Fills a leftover-directories usage event as a mouse-driven delete and tags it with the
 * application's type and version.
 */
package compose.views

import com.jetbrains.toolbox.datamodel.LeftoverIDEDirectoryInfo.Companion.Application
import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UILeftoverDirectories

@JvmInline
internal value class LeftoverIDEDirectoriesFusReporter(private val application: Application) :
    (UILeftoverDirectories) -> Unit {
    /**
     * Mutates the given event in place and returns nothing, overwriting any earlier action,
     * generator, tool or version values.
     */
    override fun invoke(directories: UILeftoverDirectories) {
        directories.action = UIAction.DELETE
        directories.generator = UIGenerator.MOUSE
        directories.tool = application.applicationType
        directories.version = application.version
    }
}
