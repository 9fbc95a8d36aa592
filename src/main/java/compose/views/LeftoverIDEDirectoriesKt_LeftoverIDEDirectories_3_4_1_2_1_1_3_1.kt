/*
 * Fills a leftover-directories statistics record with action SHOW and generator MOUSE. Because the
 * lambda captures no state, one shared INSTANCE serves every caller.
 */
package compose.views

import com.jetbrains.toolbox.fus.FusEnums.UIAction
import com.jetbrains.toolbox.fus.FusEnums.UIGenerator
import com.jetbrains.toolbox.fus.FusFieldDescriptions.UILeftoverDirectories
import kotlin.jvm.internal.Lambda

internal class `LeftoverIDEDirectoriesKt$LeftoverIDEDirectories$3$4$1$2$1$1$3$1` internal constructor() :
   Lambda<Unit>(1), (UILeftoverDirectories) -> Unit {

   override fun invoke(directories: UILeftoverDirectories) {
      directories.action = UIAction.SHOW
      directories.generator = UIGenerator.MOUSE
   }

   companion object {
      @JvmField
      val INSTANCE = `LeftoverIDEDirectoriesKt$LeftoverIDEDirectories$3$4$1$2$1$1$3$1`()
   }
}
