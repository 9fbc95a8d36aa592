/*
 * Sets hoveredState to true on every call and always returns false, as its clearing counterpart
 * does.
 */
package compose.views

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class `LeftoverIDEDirectoriesKt$LeftoverIDEDirectories$3$4$1$2$1$1$2$1`(
   internal val hoveredState: MutableState<Boolean>
) : Lambda<Boolean>(0), () -> Boolean {

   override fun invoke(): Boolean {
      hoveredState.value = true
      return false
   }
}
